/*
 * A flow use case that reads room names from the repository and emits them as a single response
 * value.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RoomNamesUseCase(private val roomNamesRepository: RoomNamesRepository) : FlowUseCase() {
    fun buildRoomNamesFlow(requestValues: RoomNamesRequestValues?): Flow<RoomNamesResponseValues> =
        flow {
            // flow {} is cold, so the repository is queried each time the flow is collected, not
            // when buildRoomNamesFlow is called.
            val roomNames = roomNamesRepository.getRoomNames()
            emit(RoomNamesResponseValues(roomNames))
        }

    override fun executeUseCase(values: UseCase.RequestValues?): Flow<UseCase.ResponseValues> {
        // A null value passes the nullable cast. Any other RequestValues subtype throws
        // ClassCastException here.
        return buildRoomNamesFlow(values as RoomNamesRequestValues?)
    }

    abstract class RoomNamesRequestValues : UseCase.RequestValues

    class RoomNamesResponseValues(val roomNames: List<DiffuserName>) : UseCase.ResponseValues
}
