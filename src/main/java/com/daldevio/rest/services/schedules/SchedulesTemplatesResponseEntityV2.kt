/*
 * Wraps the "templates" array, declared non-null unlike the schedule lists.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class SchedulesTemplatesResponseEntityV2(
    @SerializedName("templates")
    val templates: List<ScheduleTemplateResponseEntityV2>
)
