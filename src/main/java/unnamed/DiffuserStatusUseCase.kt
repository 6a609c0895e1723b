/*
 * Builds a status flow for one diffuser: collecting it asks the geofencing repository to update
 * that diffuser's geofence and waits for the diffuser's state to show no pending away-mode change.
 * Both sources are combined, and only the geofence side's empty response reaches the caller.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

class DiffuserStatusUseCase(
        private val deviceStateRepository: DeviceStateRepository,
        val geofencingRepository: GeofencingRepository
): FlowUseCase<DiffuserStatusUseCase.DiffuserStatusRequest, DiffuserStatusUseCase.DiffuserStatusResponse>() {

    /**
     * A null request throws NullPointerException when this is called, before any flow is built.
     */
    override fun executeUseCase(requestValues: DiffuserStatusRequest?): Flow<DiffuserStatusResponse> {
        return requestValues?.let { values ->
            val diffuserId = values.diffuserId

            // combine emits only after each source has emitted once, so the response waits for the
            // settled diffuser; a timeout in that source fails the combined flow.
            combine(
                    observeGeofenceEvents(diffuserId),
                    observeDiffuserEntity(diffuserId)
            ) { x, _ -> x }

        } ?: throw NullPointerException("No request values passed to the UseCase")
    }

    private fun observeGeofenceEvents(diffuserId: String): Flow<DiffuserStatusResponse> = flow {
        geofencingRepository.updateGeofence(diffuserId)
        emit(DiffuserStatusResponse())
    }

    /** Waits for the first diffuser entity with no pending away-mode change; times out after 20 seconds. */
    private fun observeDiffuserEntity(diffuserId: String): Flow<HomeDiffuser> =
            rbe.a(
                    deviceStateRepository.observeDiffuser(diffuserId)
                            .filter { !it.isEmpty() }
                            .map { it.get() }
                            .filter { diffuserEntity -> diffuserEntity.awayMode.pendingChange == null }
                            .take(1)
                            .timeout(20, TimeUnit.SECONDS)
            )

    class DiffuserStatusRequest(val diffuserId: String): UseCase.RequestValues
    class DiffuserStatusResponse: UseCase.ResponseValues
}
