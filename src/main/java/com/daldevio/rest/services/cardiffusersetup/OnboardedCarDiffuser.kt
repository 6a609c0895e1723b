package com.daldevio.rest.services.cardiffusersetup

import unnamed.JsonField

/**
 * Wire keys are mostly snake_case, differ from several property names, and bay maps to "bay_1".
 * Rename properties freely, but keep keys. Only deviceVersion has a default.
 */
data class OnboardedCarDiffuser(
    @field:JsonField("model")
    val modelCode: String,

    @field:JsonField("position")
    val position: Int,

    @field:JsonField("device_id")
    val deviceId: String,

    @field:JsonField("default_fan_intensity")
    val defaultFanIntensity: String,

    @field:JsonField("device_name")
    val deviceName: String,

    @field:JsonField("fw_version")
    val fwVersion: String,

    @field:JsonField("hw_version")
    val hwVersion: String,

    @field:JsonField("deviceVer")
    val deviceVersion: String? = null,

    @field:JsonField("bay_1")
    val bay: Bay,

    @field:JsonField("led_brightness")
    val ledBrightness: Int
)
