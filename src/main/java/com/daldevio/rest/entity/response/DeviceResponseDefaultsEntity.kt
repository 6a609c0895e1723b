/*
 * Gson fills a device's defaults: a nested nightlight object, a bay value and one intensity per
 * bay, each null when absent.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class DeviceResponseDefaultsEntity(

    @SerializedName("nightlight")
    val nightlight: DeviceResponseNightlightEntity? = null,

    @SerializedName("bay")
    val bay: Int? = null,

    @SerializedName("bay1Intensity")
    val bay1Intensity: Int? = null,

    @SerializedName("bay2Intensity")
    val bay2Intensity: Int? = null,


)
