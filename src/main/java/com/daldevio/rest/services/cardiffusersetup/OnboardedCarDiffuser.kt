/*
 * Describes an onboarded car diffuser for Gson, mapping its JSON keys, most of them snake_case,
 * onto camel-case properties through field annotations.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

/**
 * deviceVersion, under key "deviceVer", is the only nullable property and defaults to null, and
 * bay reads the "bay_1" key as one Bay object.
 */
data class OnboardedCarDiffuser(
    @field:SerializedName("model")
    val modelCode: String,

    @field:SerializedName("position")
    val position: Int,

    @field:SerializedName("device_id")
    val deviceId: String,

    @field:SerializedName("default_fan_intensity")
    val defaultFanIntensity: String,

    @field:SerializedName("device_name")
    val deviceName: String,

    @field:SerializedName("fw_version")
    val fwVersion: String,

    @field:SerializedName("hw_version")
    val hwVersion: String,

    @field:SerializedName("deviceVer")
    val deviceVersion: String? = null,

    @field:SerializedName("bay_1")
    val bay: Bay,

    @field:SerializedName("led_brightness")
    val ledBrightness: Int
)
