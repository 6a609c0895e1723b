/*
 * Holds a car diffuser record as Gson reads it from JSON, with each property bound to its wire key
 * by a SerializedName annotation on the backing field. Only deviceId, modelCode and position have
 * no default value; the other properties are nullable and default to null.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "model" fills modelCode, and "bay1" fills the single bay property.
 */
data class CarDiffuserResponseEntity (
    @field:SerializedName("deviceId")
    val deviceId: String,

    @field:SerializedName("model")
    val modelCode: Int,

    @field:SerializedName("position")
    val position: Int,

    @field:SerializedName("displayName")
    val displayName: DiffuserDisplayNameResponseEntity? = null,

    @field:SerializedName("fwVersion")
    val fwVersion: String? = null,

    @field:SerializedName("hwVersion")
    val hwVersion: String? = null,

    @field:SerializedName("bay1")
    val bay: CarDiffuserBayResponseEntity? = null,

    @field:SerializedName("needsFwUpdate")
    val needsFwUpdate: Boolean? = null,

    @field:SerializedName("lastConnectedAt")
    val lastConnectedAt: Long? = null,

    @field:SerializedName("lowBattery")
    val lowBattery: Boolean? = null,

    @field:SerializedName("deviceVer")
    val deviceVersion: String? = null,

    @field:SerializedName("ledBrightness")
    val ledBrightness: Int? = null,

    @field:SerializedName("batteryRemaining")
    val batteryRemaining: Int? = null
) {

    /**
     * Builds a record from only an id and a model code, setting position to 0 and every nullable
     * property to null.
     */
    constructor(
        diffuserId: String,
        modelCode: Int
    ) : this(
        diffuserId,
        modelCode,
        0,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    )

}
