/*
 * Declares the onboarding HTTP calls as suspending Retrofit POST endpoints, each with a body
 * serialized from its request entity. Every call returns the raw Response, so callers check status
 * codes and bodies themselves; HTTP error statuses do not throw. Calls scoped to one device put
 * its id into the path.
 */
package unnamed

import com.daldevio.rest.services.devicesetup.DeviceSetupResponseEntity
import com.daldevio.rest.services.onboarding.ClaimingRequestEntity
import com.daldevio.rest.services.onboarding.DeviceProvisionRequestEntity
import com.daldevio.rest.services.onboarding.DeviceProvisionResponseEntity
import com.daldevio.rest.services.onboarding.OnboardBeginRequestEntity
import com.daldevio.rest.services.onboarding.OnboardFinishRequestEntity
import com.daldevio.rest.services.onboarding.OtaStatusRequestEntity
import com.daldevio.rest.services.onboarding.OtaStatusResponseEntity
import com.daldevio.rest.services.onboarding.ParticleTokenEntity
import com.daldevio.rest.services.onboarding.SetupDeviceRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit service for home diffuser onboarding; the paths are those of the older OnboardingApi.
 */
interface OnboardingService {
    /**
     * The preclaim call is not scoped to a device and answers with a ParticleTokenEntity.
     */
    @POST("v2/preclaim")
    suspend fun postPreclaimAsync(@Body requestEntity: ClaimingRequestEntity): Response<ParticleTokenEntity>

    /**
     * The get prefix notwithstanding, provisioning data is fetched with a POST and a request body.
     */
    @POST("devices/provision")
    suspend fun getDeviceProvisionData(@Body requestEntity: DeviceProvisionRequestEntity): Response<DeviceProvisionResponseEntity>

    @POST("v2/devices/{deviceId}/setupDevice")
    suspend fun postDeviceSetupDataAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetupDeviceRequestEntity
    ): Response<DeviceSetupResponseEntity>

    /**
     * Begin and finish share the device-scoped onboard path and return Response<Unit>, so only the
     * status code carries the outcome.
     */
    @POST("devices/{deviceId}/onboard/begin")
    suspend fun postOnboardBeginAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: OnboardBeginRequestEntity
    ): Response<Unit>

    @POST("devices/{deviceId}/onboard/finish")
    suspend fun postOnboardFinishAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: OnboardFinishRequestEntity
    ): Response<Unit>

    /**
     * The OTA status is posted per device, and its response entity reports back on that device.
     */
    @POST("devices/{deviceId}/ota/status")
    suspend fun postOtaStatusAsync(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: OtaStatusRequestEntity
    ): Response<OtaStatusResponseEntity>
}
