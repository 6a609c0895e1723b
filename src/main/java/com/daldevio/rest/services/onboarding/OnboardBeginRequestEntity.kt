package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Each JsonKey fixes the wire name, so renaming a property leaves the JSON keys unchanged.
 */
data class OnboardBeginRequestEntity(
    @field:JsonKey("fwVersion") val fwVersion: String,
    @field:JsonKey("hwVersion") val hwVersion: String,
    @field:JsonKey("ssid") val ssid: String,
    @field:JsonKey("account") val account: String,

) {

}
