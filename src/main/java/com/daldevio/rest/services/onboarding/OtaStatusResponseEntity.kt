package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Only success is nullable. willOta and prescribedOtaVersion are non-null and keyed with uppercase
 * "OTA".
 */
data class OtaStatusResponseEntity(
    @field:JsonKey("success") val success: Boolean?,
    @field:JsonKey("willOTA") val willOta: Boolean,
    @field:JsonKey("prescribedOTAVersion") val prescribedOtaVersion: Int
) {

}
