package com.daldevio.rest.entity.response

import unnamed.JsonField

/**
 * Property names keep the JSON keys' snake_case form; default_fan_intensity is held as a String,
 * not a number.
 */
data class OnboardedCarDiffuser(
    @JsonField("pk")
    val pk: String,
    @JsonField("device_id")
    val device_id: String,
    @JsonField("default_fan_intensity")
    val default_fan_intensity: String,
    @JsonField("device_name")
    val device_name: String,
    @JsonField("fw_version")
    val fw_version: String,
    @JsonField("hw_version")
    val hw_version: String,
    @JsonField("bay_1")
    val bay_1: Bay,
)
