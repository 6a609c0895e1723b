/*
 * Declares Retrofit suspend endpoints that change or query the settings of a single device. Each
 * method puts the device id into its path placeholder, and most also send a request entity as the
 * body. Every call returns ApiResponse<Unit>, so no response payload is declared. Path placeholder
 * names differ between the v2 routes ({device_id}) and the others ({deviceId}), and each @Path
 * value must match its own route.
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
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.Path

interface DeviceService {

    @i9c("devices/{deviceId}/timezone")
    suspend fun setTimezone(
        @Path("deviceId") deviceId: String,
        @Body timezone: TimezoneRequestEntity
    ): ApiResponse<Unit>

    @j9c("devices/{deviceId}/fragrance")
    suspend fun addFragrance(
        @Path("deviceId") deviceId: String,
        @Body fragranceRequestEntity: FragranceRequestEntity
    ): ApiResponse<Unit>

    @HTTP(method = "DELETE", path = "devices/{deviceId}/fragrance", hasBody = true)
    suspend fun removeFragrance(
        @Path("deviceId") deviceId: String,
        @Body fragranceRemoveRequestEntity: FragranceRemoveRequestEntity
    ): ApiResponse<Unit>

    @j9c("devices/{deviceId}/fragrance/smartVial")
    suspend fun updateSmartVial(
        @Path("deviceId") deviceId: String,
        @Body updateSmartVialRequestEntity: UpdateSmartVialRequestEntity
    ): ApiResponse<Unit>

    @i9c("devices/{deviceId}/awayMode")
    suspend fun setAwayMode(
        @Path("deviceId") deviceId: String,
        @Body awayModeRequestEntity: AwayModeRequestEntity
    ): ApiResponse<Unit>

    @i9c("devices/{deviceId}/roomName")
    suspend fun setRoomName(
        @Path("deviceId") deviceId: String,
        @Body roomNameRequestEntity: RoomNameRequestEntity
    ): ApiResponse<Unit>

    @i9c("devices/{deviceId}/ambientMode")
    suspend fun setAmbientMode(
        @Path("deviceId") deviceId: String,
        @Body ambientModeRequestEntity: AmbientModeRequestEntity
    ): ApiResponse<Unit>

    @i9c("v2/devices/{device_id}/position")
    suspend fun setDevicePosition(
        @Path("device_id") deviceId: String,
        @Body setPositionRequestEntity: DeviceSetPositionRequestEntity
    ): ApiResponse<Unit>

    @i9c("devices/{deviceId}/wifi")
    suspend fun changeWifi(
        @Path("deviceId") deviceId: String,
        @Body changeWifiRequestEntity: ChangeWifiRequestEntity
    ): ApiResponse<Unit>

    /**
     * Takes no body, only the device id in the path.
     */
    @d34("devices/{deviceId}/location")
    suspend fun getDeviceLocation(
        @Path("deviceId") deviceId: String
    ): ApiResponse<Unit>

    @d34("v2/devices/{device_id}/unclaim")
    suspend fun unclaimDevice(
        @Path("device_id") deviceId: String
    ): ApiResponse<Unit>
}
