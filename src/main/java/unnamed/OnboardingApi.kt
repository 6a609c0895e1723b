/*
 * Declares the onboarding and device-setup REST endpoints as Retrofit suspend functions, each a
 * POST whose request body is the given entity. Paths without a leading slash are resolved against
 * the base URL the Retrofit instance was built with, and some of them sit under a v2 prefix.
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
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface OnboardingApi {
    @POST("v2/preclaim")
    suspend fun preclaim(@Body requestEntity: ClaimingRequestEntity): ApiResponse<ParticleTokenEntity>

    @POST("devices/provision")
    suspend fun provisionDevice(@Body deviceProvisionRequestEntity: DeviceProvisionRequestEntity): ApiResponse<DeviceProvisionResponseEntity>

    /**
     * The {deviceId} placeholder is filled from the deviceId argument, which Retrofit URL-encodes
     * by default.
     */
    @POST("v2/devices/{deviceId}/setupDevice")
    suspend fun setupDevice(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: SetupDeviceRequestEntity
    ): ApiResponse<DeviceSetupResponseEntity>

    /**
     * The Unit? type argument means callers read no data from the response body, only the returned
     * wrapper.
     */
    @POST("devices/{deviceId}/onboard/finish")
    suspend fun finishOnboarding(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: OnboardFinishRequestEntity
    ): ApiResponse<Unit?>

    @POST("devices/{deviceId}/onboard/begin")
    suspend fun beginOnboarding(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: OnboardBeginRequestEntity
    ): ApiResponse<Unit?>

    /**
     * Although it reads a status, this is sent as a POST carrying a request body, like every other
     * call here.
     */
    @POST("devices/{deviceId}/ota/status")
    suspend fun getOtaStatus(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: OtaStatusRequestEntity
    ): ApiResponse<OtaStatusResponseEntity>
}
