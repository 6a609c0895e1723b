/*
 * Wraps the schedules JSON array, where the list and each entry may be null.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class SchedulesResponseEntity(@SerializedName("schedules") val schedules: List<ScheduleResponseEntity?>?)
