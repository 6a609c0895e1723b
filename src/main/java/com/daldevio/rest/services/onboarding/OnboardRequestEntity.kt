package com.daldevio.rest.services.onboarding

import com.daldevio.rest.services.devicesetup.BayRequestEntity
import unnamed.JsonKey

/**
 * Holds the begin and finish request fields in one body, plus setupComplete. Every field is
 * non-null, so all values are needed at construction.
 */
data class OnboardRequestEntity(
    @field:JsonKey("fwVersion") val fwVersion: String,
    @field:JsonKey("hwVersion") val hwVersion: String,
    @field:JsonKey("ssid") val ssid: String,
    @field:JsonKey("account") val account: String,
    @field:JsonKey("roomName") val roomName: String,
    @field:JsonKey("roomType") val roomType: String,
    @field:JsonKey("timezone") val timezone: String,
    @field:JsonKey("setupComplete") val setupComplete: Boolean,
    @field:JsonKey("bay1") val bay1: BayRequestEntity,
    @field:JsonKey("bay2") val bay2: BayRequestEntity,
) {

}
