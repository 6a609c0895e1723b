/*
 * Request body naming a controller, bay and intensity string, which Gson writes as "controller",
 * "bay" and "intensity".
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetFragranceIntensityRequestEntity(
    @field:SerializedName("controller")
    val controller: String,
    @field:SerializedName("bay")
    val bayIndex: Int,
    @field:SerializedName("intensity")
    val fragranceIntensity: String
)
