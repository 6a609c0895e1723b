package com.daldevio.rest.entity.request

import unnamed.hba

/**
 * The hba key for currentOtaVersion is spelled "currentOTAVersion", so renaming the property
 * leaves that key unchanged.
 */
data class OtaStatusRequestEntity(
    @field:hba("deviceType")
    val deviceType: Int,
    @field:hba("deviceVersion")
    val deviceVersion: String,
    @field:hba("currentOTAVersion")
    val currentOtaVersion: Int
)
