/*
 * Request body for renaming a device, sending the event type, device name, new display name and a
 * Long time, each under its Gson key.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class UpdateCarDiffuserNameRequestEntityV2(
    @SerializedName("eventType") val eventType: String,
    @SerializedName("deviceName") val deviceName: String,
    @SerializedName("deviceDisplayName") val deviceDisplayName: String,
    @SerializedName("informationSynthesizedTime") val informationSynthesizedTime: Long,
)
