/*
 * Declares the suspending HTTP calls for room profiles. One read fetches the whole profile list,
 * and three device-scoped posts set a device's room profile, send a room profile experiment, or
 * rename the diffuser. Each call returns a Retrofit Response, so callers check the status and body
 * themselves.
 */
package unnamed

import com.daldevio.rest.services.roomprofiles.ChangeDiffuserNameRequestEntity
import com.daldevio.rest.services.roomprofiles.RoomProfileExperimentRequestEntity
import com.daldevio.rest.services.roomprofiles.RoomProfileRequestEntity
import com.daldevio.rest.services.roomprofiles.RoomProfilesResponseEntity
import com.daldevio.rest.utility.DefaultSuccessResponseEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit service for room profiles and diffuser names.
 */
interface RoomProfileService {
    /**
     * Takes no parameters, so the profile list is not scoped to any device.
     */
    @GET("v3/roomProfiles")
    suspend fun getRoomProfile(): Response<List<RoomProfilesResponseEntity>>

    /**
     * The deviceId fills the {deviceId} path segment. The request entity is sent as the body
     * through the configured converter.
     */
    @POST("v3/devices/{deviceId}/roomProfile")
    suspend fun postRoomProfile(
        @Path("deviceId") deviceId: String,
        @Body params: RoomProfileRequestEntity
    ): Response<DefaultSuccessResponseEntity>

    /**
     * Same path as the profile post plus an experiment segment, with its own request entity.
     */
    @POST("v3/devices/{deviceId}/roomProfile/experiment")
    suspend fun postRoomProfileExperiment(
        @Path("deviceId") deviceId: String,
        @Body params: RoomProfileExperimentRequestEntity
    ): Response<DefaultSuccessResponseEntity>

    /**
     * The new name travels in the body entity, and only the device id goes in the path.
     */
    @POST("v3/devices/{deviceId}/name")
    suspend fun changeDiffuserName(
        @Path("deviceId") deviceId: String,
        @Body params: ChangeDiffuserNameRequestEntity
    ): Response<DefaultSuccessResponseEntity>
}
