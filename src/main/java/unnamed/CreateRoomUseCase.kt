/*
 * Executing the use case returns a cold flow that, on collection, passes the request's device id,
 * room name and room type to DeviceSetupRepository.createRoom.
 */
package unnamed

import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateRoomUseCase(
    private val deviceSetupRepository: DeviceSetupRepository,
) : FlowUseCase<CreateRoomUseCase.RequestValues, CreateRoomUseCase.ResponseValues>() {

    override fun executeUseCase(requestValues: RequestValues): Flow<ResponseValues> {
        return flow {
            withRequestValues(requestValues) {
                deviceSetupRepository.createRoom(
                    deviceId = it.deviceId,
                    roomName = it.roomName,
                    roomType = it.roomType
                )

                // Emitted only after createRoom returns, so one empty ResponseValues signals
                // completion.
                emit(ResponseValues())
            }
        }
    }

    /**
     * The room name travels as an EmojiString and is handed to the repository as given.
     */
    class RequestValues(val deviceId: String, val roomName: EmojiString, val roomType: String) : UseCase.RequestValues
    class ResponseValues : UseCase.ResponseValues
}
