/*
 * Gson request body that describes a device by firmware, hardware and name strings, plus a
 * fragrance code and two Long values.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

/**
 * informationSynthesizedTime and fragranceWeartime are Long, so values larger than the Int range
 * still fit and are written as plain JSON numbers.
 */
data class OnboardCarDiffuserRequestEntity(
    @SerializedName("firmwareVersion") val firmwareVersion: String,
    @SerializedName("hardwareVersion") val hardwareVersion: String,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long,
    @SerializedName("fragranceWeartime") val fragranceWeartime: Long,
    @SerializedName("fragranceCode") val fragranceCode: String
)
