package com.daldevio.rest.services.devicedata

import unnamed.rdf

/**
 * Every field defaults to null, so check coordinates and radius before using them.
 */
data class HomeDiffuserLocationResponseEntity(
    @field:rdf("radius") val radius: Float? = null,
    @field:rdf("timezone") val timezone: String? = null,
    @field:rdf("longitude") val longitude: Double? = null,
    @field:rdf("latitude") val latitude: Double? = null,
)
