package unnamed

import com.daldevio.rest.services.geofencing.GeofenceRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit service that reports geofence transitions (the action, e.g. enter or exit) for diffusers.
 */
interface GeofenceService {
    @POST("geofencing/{action}")
    suspend fun postGeofencingAction(
        @Path("action") action: String,
        @Body requestEntity: GeofenceRequestEntity
    ): Response<Unit>
}
