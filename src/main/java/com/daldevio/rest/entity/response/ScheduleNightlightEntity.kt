/*
 * Holds a nightlight setting from JSON: a color string, an integer brightness and an active flag.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class ScheduleNightlightEntity(
    @SerializedName("color")
    val color: String,
    @SerializedName("brightness")
    val brightness: Int,
    @SerializedName("active")
    val active: Boolean
)
