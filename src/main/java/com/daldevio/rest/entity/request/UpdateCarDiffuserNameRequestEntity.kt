/*
 * Carries a diffuser rename as JSON, with eventType, deviceName and informationSynthesizedTime
 * keys matching the property names exactly.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class UpdateCarDiffuserNameRequestEntity(
    @field:SerializedName("eventType")
    val eventType: String,
    @field:SerializedName("deviceName")
    val deviceName: String,
    @field:SerializedName("informationSynthesizedTime")
    val informationSynthesizedTime: Long
)
