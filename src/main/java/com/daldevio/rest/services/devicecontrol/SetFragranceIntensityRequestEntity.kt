package com.daldevio.rest.services.devicecontrol

import unnamed.rdf

/**
 * Property names differ from their rdf strings, for example fragranceIntensity uses "intensity".
 */
data class SetFragranceIntensityRequestEntity(
    @field:rdf("controller")
    val controller: String,
    @field:rdf("bay")
    val bayIndex: Int,
    @field:rdf("intensity")
    val fragranceIntensity: String
)
