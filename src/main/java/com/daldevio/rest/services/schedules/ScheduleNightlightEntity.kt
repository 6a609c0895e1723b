/*
 * Holds the same three nightlight fields as NightlightRequestEntity, declared in a different
 * order: color, brightness, active.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class ScheduleNightlightEntity(
        @SerializedName("color") val color: String,
        @SerializedName("brightness") val brightness: Int,
        @SerializedName("active") val active: Boolean
)
