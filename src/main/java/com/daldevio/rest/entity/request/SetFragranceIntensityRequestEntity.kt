/*
 * Holds a controller, a bay index and an intensity; Gson writes bayIndex as bay and
 * fragranceIntensity as intensity.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class SetFragranceIntensityRequestEntity(
    @field:SerializedName("controller")
    val controller: String,
    @field:SerializedName("bay")
    val bayIndex: Int,
    @field:SerializedName("intensity")
    val fragranceIntensity: Int
)
