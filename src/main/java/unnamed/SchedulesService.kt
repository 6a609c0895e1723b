package unnamed

import com.daldevio.rest.services.schedules.SchedulesResponseEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit service for a diffuser's schedules. Both versions answer with the same entity, so the
 * caller can pick one by feature flag.
 */
interface SchedulesService {
    @GET("devices/{deviceId}/schedules?enumIntensity=true")
    suspend fun getAllSchedules(@Path("deviceId") deviceId: String): Response<SchedulesResponseEntity>

    @GET("v3/devices/{deviceId}/schedules?enumIntensity=true")
    suspend fun getAllSchedulesV3(@Path("deviceId") deviceId: String): Response<SchedulesResponseEntity>
}
