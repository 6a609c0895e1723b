package com.daldevio.rest.services.devicecontrol

import unnamed.rdf

/**
 * fragranceIntensity is tagged "intensity", the same string SetFragranceIntensityRequestEntity
 * uses.
 */
data class SetTimerRequestEntity(
    @field:rdf("bay")
    val bayIndex: Int,
    @field:rdf("intensity")
    val fragranceIntensity: String,
    @field:rdf("start")
    val startTime: Long,
    @field:rdf("end")
    val endTime: Long,
    @field:rdf("validateOverride")
    val override: Boolean
)
