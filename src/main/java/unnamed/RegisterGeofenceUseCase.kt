/*
 * Registers a diffuser's geofence and starts location monitoring as a flow use case. The
 * repository stores the diffuser's location first, and then the geofence client starts monitoring.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.flow

class RegisterGeofenceUseCase(
    private val geofencingRepository: GeofencingRepository,
    private val locationManager: GeofenceClient,
) : FlowUseCase<RegisterGeofenceUseCase.RegisterGeofenceRequest, RegisterGeofenceUseCase.RegisterGeofenceResponse>() {

    override fun executeUseCase(request: RegisterGeofenceRequest) = flow {
        withRequestValues(request) { geofenceRequest ->
            geofencingRepository.registerGeofence(geofenceRequest.diffuserId, geofenceRequest.locationEntity)
            locationManager.startMonitoring()
            // This is reached only if both calls complete without throwing. The response carries
            // no data.
            emit(RegisterGeofenceResponse())
        }
    }

    class RegisterGeofenceRequest(
        val diffuserId: String,
        val locationEntity: DiffuserLocation,
    ) :
        UseCase.RequestValues

    class RegisterGeofenceResponse : UseCase.ResponseValues
}
