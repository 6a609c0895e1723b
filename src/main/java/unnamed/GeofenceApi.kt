package unnamed

import com.daldevio.rest.services.geofencing.GeofenceRequestEntity

internal interface GeofenceApi {
    /**
     * No path is given here, unlike SeldevelApi; apiUrl is passed on every call.
     */
    @i9c
    suspend fun sendGeofenceRequest(
        @hph apiUrl: String,
        @j9d("action") action: String,
        @xb1 entity: GeofenceRequestEntity
    ): e1e<Void>
}
