package com.daldevio.rest.services.devicedata

import unnamed.rdf

/**
 * Each bay has its own intensity, held as a string. Every field defaults to null.
 */
data class HomeDiffuserDefaultsResponseEntity(
    @field:rdf("nightlight") val nightlight: HomeDiffuserNightlightResponseEntity? = null,
    @field:rdf("bay") val bay: Int? = null,
    @field:rdf("bay1Intensity") val bay1Intensity: String? = null,
    @field:rdf("bay2Intensity") val bay2Intensity: String? = null,
)
