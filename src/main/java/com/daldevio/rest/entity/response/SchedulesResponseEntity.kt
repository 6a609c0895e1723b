/*
 * Wraps a schedules list; the list and each entry may be null.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class SchedulesResponseEntity(
    @SerializedName("schedules")
    val schedules: List<ScheduleResponseEntity?>?
)
