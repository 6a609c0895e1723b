/*
 * Declares the Retrofit suspend calls for a diffuser's schedules. They read the list in two API
 * versions, read templates, and create, update or delete single schedules or all of them. Every
 * call is scoped by the device id in the path, and single-schedule calls also carry the schedule
 * id. Each returns a Retrofit Response, leaving status checks to the caller.
 */
package unnamed

import com.daldevio.rest.services.schedules.CreateScheduleRequestEntity
import com.daldevio.rest.services.schedules.CreateScheduleRequestEntityV3
import com.daldevio.rest.services.schedules.ScheduleResponseEntity
import com.daldevio.rest.services.schedules.ScheduleSetupResponseEntity
import com.daldevio.rest.services.schedules.SchedulesResponseEntity
import com.daldevio.rest.services.schedules.SchedulesTemplatesResponseEntity
import com.daldevio.rest.services.schedules.UpdateScheduleRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for a diffuser's schedules. Both versions answer with the same entity, so the
 * caller can pick one by feature flag.
 */
interface SchedulesService {
    @GET("devices/{deviceId}/schedules?enumIntensity=true")
    suspend fun getAllSchedules(@Path("deviceId") deviceId: String): Response<SchedulesResponseEntity>

    /**
     * Same fixed query as the unversioned read, under the v3 prefix.
     */
    @GET("v3/devices/{deviceId}/schedules?enumIntensity=true")
    suspend fun getAllSchedulesV3(@Path("deviceId") deviceId: String): Response<SchedulesResponseEntity>

    /**
     * isOnboardingFlow is added next to the fixed query, for example
     * ...templates?enumIntensity=true&isOnboardingFlow=false.
     */
    @GET("devices/{deviceId}/schedules/templates?enumIntensity=true")
    suspend fun getScheduleTemplates(
        @Path("deviceId") deviceId: String,
        @Query("isOnboardingFlow") isOnboardingFlow: Boolean,
    ): Response<SchedulesTemplatesResponseEntity>

    /**
     * Single-schedule calls use the singular `schedule` segment; scheduleId fills `{scheduleNumber}`.
     */
    @POST("devices/{deviceId}/schedule/{scheduleNumber}")
    suspend fun createSchedule(
        @Path("deviceId") deviceId: String,
        @Path("scheduleNumber") scheduleId: String,
        @Body requestEntity: CreateScheduleRequestEntity,
    ): Response<ScheduleSetupResponseEntity>

    /**
     * Same path as createSchedule, told apart only by the HTTP method. It takes an update entity
     * and answers with the same setup entity.
     */
    @PUT("devices/{deviceId}/schedule/{scheduleNumber}")
    suspend fun updateSchedule(
        @Path("deviceId") deviceId: String,
        @Path("scheduleNumber") scheduleId: String,
        @Body requestEntity: UpdateScheduleRequestEntity,
    ): Response<ScheduleSetupResponseEntity>

    /**
     * Response<Unit> has no body to read, so success is judged from the status alone.
     */
    @DELETE("devices/{deviceId}/schedule/{scheduleNumber}")
    suspend fun deleteSchedule(
        @Path("deviceId") deviceId: String,
        @Path("scheduleNumber") scheduleId: String,
    ): Response<Unit>

    /**
     * Uses the plural schedules segment, so it targets the device's whole list rather than one
     * schedule number.
     */
    @DELETE("devices/{deviceId}/schedules")
    suspend fun deleteAllSchedules(@Path("deviceId") deviceId: String): Response<Unit>

    /**
     * The v3 create puts no schedule id in the path and answers with ScheduleResponseEntity rather
     * than the setup entity.
     */
    @POST("v3/devices/{deviceId}/schedules")
    suspend fun createScheduleV3(
        @Path("deviceId") deviceId: String,
        @Body requestEntity: CreateScheduleRequestEntityV3,
    ): Response<ScheduleResponseEntity>
}
