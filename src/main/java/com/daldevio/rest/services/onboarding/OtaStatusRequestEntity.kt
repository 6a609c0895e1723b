package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * The wire key "currentOTAVersion" differs in case from the property name; JsonKey keeps them
 * apart.
 */
data class OtaStatusRequestEntity(
    @field:JsonKey("deviceType") val deviceType: Int,
    @field:JsonKey("deviceVersion") val deviceVersion: String,
    @field:JsonKey("currentOTAVersion") val currentOtaVersion: Int
) {

}
