package unnamed

import com.daldevio.rest.services.devicedata.GetDevicesResponseEntityV2
import com.daldevio.rest.services.devicedata.GetRoomNamesResponseEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service for the account's diffusers. Both device list versions answer with the same
 * entity, so the caller can pick one by feature flag.
 */
interface DeviceDataService {
    @GET("v2/devices")
    suspend fun getDevicesV2Async(): Response<GetDevicesResponseEntityV2>

    @GET("v3/devices")
    suspend fun getDevicesV3Async(): Response<GetDevicesResponseEntityV2>

    @GET("devices/roomNames")
    suspend fun getRoomNamesAsync(@Query("includeLegacy") includeLegacy: Boolean): Response<GetRoomNamesResponseEntity>
}
