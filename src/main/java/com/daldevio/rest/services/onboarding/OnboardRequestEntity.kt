/*
 * Combines the fields of OnboardBeginRequestEntity and OnboardFinishRequestEntity under the same
 * JSON keys, and adds a setupComplete flag, in one Gson-serialized object.
 */
package com.daldevio.rest.services.onboarding

import com.daldevio.rest.services.devicesetup.BayRequestEntity
import com.google.gson.annotations.SerializedName

/**
 * setupComplete is a non-null Boolean, so it is always written as true or false, never left out.
 */
data class OnboardRequestEntity(
    @field:SerializedName("fwVersion") val fwVersion: String,
    @field:SerializedName("hwVersion") val hwVersion: String,
    @field:SerializedName("ssid") val ssid: String,
    @field:SerializedName("account") val account: String,
    @field:SerializedName("roomName") val roomName: String,
    @field:SerializedName("roomType") val roomType: String,
    @field:SerializedName("timezone") val timezone: String,
    @field:SerializedName("setupComplete") val setupComplete: Boolean,
    @field:SerializedName("bay1") val bay1: BayRequestEntity,
    @field:SerializedName("bay2") val bay2: BayRequestEntity,
) {

}
