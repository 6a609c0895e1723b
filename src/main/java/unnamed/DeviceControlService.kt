/*
 * Each function posts one command to a diffuser by id and hands back a Response with no body. As
 * usual in Retrofit, a non-2xx status arrives in that Response rather than as an exception, while
 * I/O failures still throw. Intensity and nightlight exist on both the unversioned and the v3 path
 * with the same request entity. Diffusion mode and stop are v3 only, and always-on and the timer
 * are unversioned only.
 */
package unnamed

import com.daldevio.rest.services.devicecontrol.SetAlwaysOnRequestEntity
import com.daldevio.rest.services.devicecontrol.SetDiffusionModeRequestEntity
import com.daldevio.rest.services.devicecontrol.SetFragranceIntensityRequestEntity
import com.daldevio.rest.services.devicecontrol.SetNightlightRequestEntity
import com.daldevio.rest.services.devicecontrol.SetTimerRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit service for commands sent to a home diffuser.
 */
interface DeviceControlService {
    @POST("v3/devices/{deviceId}/diffusionMode")
    suspend fun postSetDiffusionModeAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetDiffusionModeRequestEntity
    ): Response<Unit>

    /**
     * Stop carries no body; the device id in the path is the whole request.
     */
    @POST("v3/devices/{deviceId}/stop")
    suspend fun postStopDiffuser(@Path("deviceId") deviceId: String): Response<Unit>

    @POST("devices/{deviceId}/alwaysOn")
    suspend fun postSetAlwaysOn(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetAlwaysOnRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/intensity")
    suspend fun postSetFragranceIntensityAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetFragranceIntensityRequestEntity
    ): Response<Unit>

    /**
     * Same request entity as the unversioned call above, so switching paths needs no change to the
     * payload.
     */
    @POST("v3/devices/{deviceId}/intensity")
    suspend fun postSetFragranceIntensityAsyncV3(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetFragranceIntensityRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/nightlight")
    suspend fun postSetNightlightAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetNightlightRequestEntity
    ): Response<Unit>

    @POST("v3/devices/{deviceId}/nightlight")
    suspend fun postSetNightlightAsyncV3(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetNightlightRequestEntity
    ): Response<Unit>

    /**
     * A timer that overlaps a schedule is refused with an error body that RetrofitScheduleConflictsError reads.
     */
    @POST("devices/{deviceId}/timer")
    suspend fun postSetTimer(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetTimerRequestEntity
    ): Response<Unit>
}
