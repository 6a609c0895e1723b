/*
 * Carries four strings, firmware and hardware version, ssid and account, which Gson writes under
 * the JSON key named on each field.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class OnboardBeginRequestEntity(
    @field:SerializedName("fwVersion") val fwVersion: String,
    @field:SerializedName("hwVersion") val hwVersion: String,
    @field:SerializedName("ssid") val ssid: String,
    @field:SerializedName("account") val account: String,

) {

}
