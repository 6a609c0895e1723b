/*
 * Sends a diffuser's geofencing setting and location to the repository, refreshes the location
 * manager, and emits one response. collectDeviceStates does the update and emits.
 * observeDiffuserLocation watches the home diffuser until its away mode matches the request,
 * taking one matching value with a 20-second timeout. The two flows are joined by combine, so the
 * response comes out only once both sides have produced a value.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import java.util.concurrent.TimeUnit

class DiffuserLocationUseCase(
    private val deviceStateRepository: DeviceStateRepository,
    private val geofencingRepository: GeofencingRepository,
    private val locationManager: LocationManager2
) : FlowUseCase<DiffuserLocationUseCase.RequestValues, DiffuserLocationUseCase.ResponseValues>() {

    data class RequestValues(val diffuserId: String, val isGeofencingEnabled: Boolean, val location: DiffuserLocation?) : UseCase.RequestValues

    override fun executeUseCase(requestValues: RequestValues?): Flow<ResponseValues> {
        // A missing request fails at once, before any flow is built.
        if (requestValues == null) {
            throw NullPointerException("No request values passed to the UseCase")
        }
        return collectDeviceStates(requestValues)
            .combine(observeDiffuserLocation(requestValues)) { responseValues, _ -> responseValues }
    }

    // Completes once the diffuser reports the requested away mode state and location.
    private fun observeDiffuserLocation(requestValues: RequestValues) = with(requestValues) {
        rbe.a(
            deviceStateRepository.observeHomeDiffuser(diffuserId)
                .filter { !it.isEmpty }
                .map { it.get() }
                .filter {
                    val awayModeEntity = it.awayMode
                    // A state whose away-mode enabled flag differs from the request is rejected
                    // before locations are compared.
                    if (awayModeEntity.isEnabled() != isGeofencingEnabled) return@filter false
                    val location = location
                    // Both coordinates and radius must agree. A null requested location matches
                    // only when the stored location, or its coordinates, is null too.
                    location?.getLocation() == awayModeEntity.location?.getLocation() &&
                            location?.radius == awayModeEntity.location?.radius
                }
                .take(1)
                .timeout(20, TimeUnit.SECONDS)
        )
    }

    private fun collectDeviceStates(requestValues: RequestValues) = flow<ResponseValues> {
        withRequestValues(requestValues) { values ->
            geofencingRepository.updateGeofencing(values.diffuserId, values.isGeofencingEnabled, values.location)
            locationManager.refresh()
            emit(ResponseValues())
        }
    }

    class ResponseValues : UseCase.ResponseValues
}
