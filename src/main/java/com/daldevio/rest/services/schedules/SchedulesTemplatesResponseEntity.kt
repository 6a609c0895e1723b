/*
 * Wraps the templates JSON array as a non-null list of ScheduleTemplateResponseEntity items.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class SchedulesTemplatesResponseEntity(@SerializedName("templates") val templates: List<ScheduleTemplateResponseEntity>)
