/*
 * Turns request values into a flow that re-emits whatever the repository's geofence observation
 * emits for them.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class GeofencingUseCase(
    private val geofencingRepository: GeofencingRepository
) :
    FlowUseCase<GeofencingUseCase.GeofencingRequestValues, Unit>() {

    /**
     * Nothing runs until the returned flow is collected, because the work sits inside a cold flow
     * builder.
     */
    override fun executeUseCase(requestValues: GeofencingRequestValues): Flow<Unit> = flow {
        withRequestValues(requestValues) { values ->
            emitAll(geofencingRepository.observeGeofences(values))
        }
    }

    abstract class GeofencingRequestValues : UseCase.RequestValues
}
