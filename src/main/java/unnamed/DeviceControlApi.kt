/*
 * Declares suspend calls that control one remote device, each putting deviceId into its endpoint
 * path. Most calls send a request entity as the body, and every call returns an ApiResponse with
 * no payload.
 */
package unnamed

import com.daldevio.rest.services.devicecontrol.SetAlwaysOnRequestEntity
import com.daldevio.rest.services.devicecontrol.SetFragranceIntensityRequestEntity
import com.daldevio.rest.services.devicecontrol.SetNightlightRequestEntity
import com.daldevio.rest.services.devicecontrol.SetTimerRequestEntity

internal interface DeviceControlApi {
    @Endpoint("devices/{deviceId}/nightlight")
    suspend fun setNightlight(@PathParam("deviceId") deviceId: String,
                              @BodyParam requestBody: SetNightlightRequestEntity
    ): ApiResponse<Unit>
    /**
     * This is the only call without a body, so the device id in the path is its only input.
     */
    @Endpoint("devices/{deviceId}/stop-all")
    suspend fun stopAll(@PathParam("deviceId") deviceId: String
    ): ApiResponse<Unit>

    @Endpoint("devices/{deviceId}/always-on")
    suspend fun setAlwaysOn(@PathParam("deviceId") deviceId: String,
                              @BodyParam requestEntity: SetAlwaysOnRequestEntity
    ): ApiResponse<Unit>

    @Endpoint("devices/{deviceId}/timer")
    suspend fun setTimer(@PathParam("deviceId") deviceId: String,
                         @BodyParam requestEntity: SetTimerRequestEntity
    ): ApiResponse<Unit>

    /**
     * Like setNightlight, this sends a request entity as the body, and the entity's type sets the
     * payload.
     */
    @Endpoint("devices/{deviceId}/intensity")
    suspend fun setFragranceIntensity(@PathParam("deviceId") deviceId: String,
                              @BodyParam requestBody: SetFragranceIntensityRequestEntity
    ): ApiResponse<Unit>
}
