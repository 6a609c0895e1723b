/*
 * Holds the "schedules" array that Gson reads; a missing array leaves null.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class SchedulesResponseEntityV1(
    @SerializedName("schedules")
    val schedules: List<ScheduleResponseEntityV1>?
)
