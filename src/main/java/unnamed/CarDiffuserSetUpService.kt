/*
 * Each call suspends and returns a Retrofit Response, so callers read the HTTP status and body
 * themselves. Retrofit does not throw for an error code on a Response return type. Paths are
 * relative to the Retrofit base URL. The onboarding and event calls use the v2 prefix, while the
 * OTA call does not.
 */
package unnamed

import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarBatchedEventsResponseEntity
import com.daldevio.rest.services.cardiffusersetup.CarCommonBatchEventsRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarDiffuserOTAResponseEntity
import com.daldevio.rest.services.cardiffusersetup.OnboardCarDiffuserRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for car diffusers: onboarding, batched BLE events and the OTA configuration.
 */
interface CarDiffuserSetUpService {
    /**
     * With a Unit body type, the caller learns only whether the request succeeded, through the
     * status.
     */
    @POST("v2/devices/{deviceId}/onboard")
    suspend fun postCarOnboardAsyncV2(
        @Path("deviceId") deviceId: String,
        @Body request: OnboardCarDiffuserRequestEntity
    ): Response<Unit>

    /**
     * An error body is read by RetrofitBatchEventError as CarBatchedEventsResponseEntity.
     */
    @POST("v2/devices/{deviceId}/events")
    suspend fun batchEventsAsync(
        @Path("deviceId") deviceId: String,
        @Body request: CarCommonBatchEventsRequestEntity<BatchEventRequestEntity>
    ): Response<CarBatchedEventsResponseEntity>

    /**
     * The model and version are sent as query parameters after devices/{deviceId}/ota.
     */
    @GET("devices/{deviceId}/ota")
    suspend fun getCarDiffuserOTAConfig(
        @Path("deviceId") deviceId: String,
        @Query("model") deviceModel: Int,
        @Query("version") versionName: String
    ): Response<CarDiffuserOTAResponseEntity>
}
