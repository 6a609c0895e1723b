/*
 * Same shape as the V1 wrapper, but its list holds V2 schedule entities.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class SchedulesResponseEntityV2(
    @SerializedName("schedules")
    val schedules: List<ScheduleResponseEntityV2>?
)
