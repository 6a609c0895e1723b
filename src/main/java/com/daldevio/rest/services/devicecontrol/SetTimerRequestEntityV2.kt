/*
 * Request body scheduling a bay's intensity between Long start and end times; the override flag
 * serializes as "validateOverride".
 */
package com.daldevio.rest.services.devicecontrol

import com.google.gson.annotations.SerializedName

data class SetTimerRequestEntityV2(
    @SerializedName("bay") val bayIndex: Int,
    @SerializedName("intensity") val fragranceIntensity: String,
    @SerializedName("start") val startTime: Long,
    @SerializedName("end") val endTime: Long,
    @SerializedName("validateOverride") val override: Boolean,
)
