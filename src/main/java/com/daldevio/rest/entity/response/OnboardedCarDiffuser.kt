/*
 * Gson maps an onboarded car diffuser record here, with property names kept in the JSON's
 * snake_case and bay_1 nesting a Bay object.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * Fan intensity and both version fields are typed String, not numbers.
 */
data class OnboardedCarDiffuser(
    @SerializedName("pk")
    val pk: String,
    @SerializedName("device_id")
    val device_id: String,
    @SerializedName("default_fan_intensity")
    val default_fan_intensity: String,
    @SerializedName("device_name")
    val device_name: String,
    @SerializedName("fw_version")
    val fw_version: String,
    @SerializedName("hw_version")
    val hw_version: String,
    @SerializedName("bay_1")
    val bay_1: Bay,
)
