/*
 * Wraps the list of schedule templates read from the templates key.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class SchedulesTemplatesResponseEntity(
    @SerializedName("templates")
    val templates: List<ScheduleTemplateResponseEntity>
)
