package com.daldevio.rest.services.onboarding

import com.daldevio.rest.services.devicesetup.BayRequestEntity
import unnamed.JsonKey

/**
 * Both bays, the room name and type, and the timezone are non-null, so all must be known before
 * this request is built.
 */
data class OnboardFinishRequestEntity(
    @field:JsonKey("bay1") val bay1: BayRequestEntity,
    @field:JsonKey("bay2") val bay2: BayRequestEntity,
    @field:JsonKey("roomName") val roomName: String,
    @field:JsonKey("roomType") val roomType: String,
    @field:JsonKey("timezone") val timezone: String,
) {

}
