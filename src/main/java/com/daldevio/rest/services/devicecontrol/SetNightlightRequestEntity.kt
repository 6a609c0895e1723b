/*
 * Holds a controller, an on/off flag, a color string and an integer brightness; Gson writes
 * isActive under the key "active".
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetNightlightRequestEntity(
    @field:SerializedName("controller")
    val controller: String,
    @field:SerializedName("active")
    val isActive: Boolean,
    @field:SerializedName("color")
    val color: String,
    @field:SerializedName("brightness")
    val brightness: Int
)
