/*
 * Declares the Retrofit suspend endpoints for one device's schedules: listing, templates, create,
 * update and delete. Each response is wrapped in ApiResponse.
 */
package unnamed

import com.daldevio.rest.services.schedules.CreateScheduleRequestEntity
import com.daldevio.rest.services.schedules.ScheduleSetupResponseEntity
import com.daldevio.rest.services.schedules.SchedulesResponseEntity
import com.daldevio.rest.services.schedules.SchedulesTemplatesResponseEntity
import com.daldevio.rest.services.schedules.UpdateScheduleRequestEntity

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface ScheduleApi {
    /**
     * The enumIntensity=true query is fixed in the path, not passed by callers.
     */
    @GET("devices/{deviceId}/schedules?enumIntensity=true")
    suspend fun getSchedules(@Path("deviceId") deviceId: String): ApiResponse<SchedulesResponseEntity>

    @GET("devices/{deviceId}/schedules/templates?enumIntensity=true")
    suspend fun getScheduleTemplates(@Path("deviceId") deviceId: String): ApiResponse<SchedulesTemplatesResponseEntity>

    /**
     * The scheduleId argument fills the {scheduleNumber} placeholder, so it must hold the schedule
     * number the server expects.
     */
    @PUT("devices/{deviceId}/schedule/{scheduleNumber}")
    suspend fun updateSchedule(
        @Path("deviceId") deviceId: String,
        @Path("scheduleNumber") scheduleId: String,
        @Body requestEntity: UpdateScheduleRequestEntity
    ): ApiResponse<ScheduleSetupResponseEntity>

    @DELETE("devices/{deviceId}/schedule/{scheduleNumber}")
    suspend fun deleteSchedule(
        @Path("deviceId") deviceId: String,
        @Path("scheduleNumber") scheduleId: String
    ): ApiResponse<Unit>

    /**
     * Creation posts to the singular schedule path with no number, and the server returns the
     * setup result.
     */
    @POST("devices/{deviceId}/schedule")
    suspend fun createSchedule(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: CreateScheduleRequestEntity
    ): ApiResponse<ScheduleSetupResponseEntity>
}
