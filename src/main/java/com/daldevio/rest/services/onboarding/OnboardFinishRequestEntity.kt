/*
 * Groups two BayRequestEntity values with room name, room type and timezone strings, which Gson
 * serializes under each annotation's key.
 */
package com.daldevio.rest.services.onboarding

import com.daldevio.rest.services.devicesetup.BayRequestEntity
import com.google.gson.annotations.SerializedName

data class OnboardFinishRequestEntity(
    @field:SerializedName("bay1") val bay1: BayRequestEntity,
    @field:SerializedName("bay2") val bay2: BayRequestEntity,
    @field:SerializedName("roomName") val roomName: String,
    @field:SerializedName("roomType") val roomType: String,
    @field:SerializedName("timezone") val timezone: String,
) {

}
