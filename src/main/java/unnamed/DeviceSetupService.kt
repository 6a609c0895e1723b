/*
 * Each function sends one settings change for a diffuser by id and reads only the outcome. Most
 * paths sit unversioned under devices/{deviceId}. Position and unclaim use v2 and name the
 * placeholder device_id instead, so their @Path names must match that. Location and unclaim send
 * no body; the id alone names the diffuser.
 */
package unnamed

import com.daldevio.rest.services.devicesetup.AmbientModeRequestEntity
import com.daldevio.rest.services.devicesetup.AwayModeRequestEntity
import com.daldevio.rest.services.devicesetup.ChangeWifiRequestEntity
import com.daldevio.rest.services.devicesetup.DeviceSetPositionRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRemoveRequestEntity
import com.daldevio.rest.services.devicesetup.FragranceRequestEntity
import com.daldevio.rest.services.devicesetup.RoomNameRequestEntity
import com.daldevio.rest.services.devicesetup.TimezoneRequestEntity
import com.daldevio.rest.services.devicesetup.UpdateSmartVialRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit service for a diffuser's settings; the paths are those of the older DeviceService.
 * Only the outcome of each call is read, so every body is Unit.
 */
interface DeviceSetupService {
    @POST("devices/{deviceId}/timezone")
    suspend fun postTimezoneAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: TimezoneRequestEntity
    ): Response<Unit>

    /**
     * Adding a fragrance posts to the same path that the removal below deletes from, and each has
     * its own request entity.
     */
    @POST("devices/{deviceId}/fragrance")
    suspend fun postFragranceAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: FragranceRequestEntity
    ): Response<Unit>

    @HTTP(method = "DELETE", path = "devices/{deviceId}/fragrance", hasBody = true)
    suspend fun deleteFragranceAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: FragranceRemoveRequestEntity
    ): Response<Unit>

    /**
     * A smart vial update uses PUT on a sub-path of the fragrance resource.
     */
    @PUT("devices/{deviceId}/fragrance/smartVial")
    suspend fun putUpdateSmartVialAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: UpdateSmartVialRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/awayMode")
    suspend fun postAwayModeAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: AwayModeRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/roomName")
    suspend fun postRoomNameAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: RoomNameRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/ambientMode")
    suspend fun postAmbientModeAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: AmbientModeRequestEntity
    ): Response<Unit>

    @POST("v2/devices/{device_id}/position")
    suspend fun setDevicePositionAsync(
        @Path("device_id") deviceId: String,
        @Body requestEntity: DeviceSetPositionRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/wifi")
    suspend fun postWifiAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: ChangeWifiRequestEntity
    ): Response<Unit>

    @DELETE("devices/{deviceId}/location")
    suspend fun deleteLocationAsync(@Path("deviceId") deviceId: String): Response<Unit>

    @DELETE("v2/devices/{device_id}/unclaim")
    suspend fun unclaimDeviceAsync(@Path("device_id") deviceId: String): Response<Unit>
}
