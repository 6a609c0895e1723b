/*
 * Nightlight settings nested in CreateScheduleRequestEntity: an on flag, a color string and an
 * integer brightness.
 */
package com.daldevio.rest.services.schedules

import com.google.gson.annotations.SerializedName

data class NightlightRequestEntity(
        @SerializedName("active") val active: Boolean,
        @SerializedName("color") val color: String,
        @SerializedName("brightness") val brightness: Int
)
