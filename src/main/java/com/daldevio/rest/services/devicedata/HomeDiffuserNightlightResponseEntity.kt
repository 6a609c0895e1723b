package com.daldevio.rest.services.devicedata

import unnamed.rdf

/**
 * All three fields default to null. Nothing here limits brightness to a range.
 */
data class HomeDiffuserNightlightResponseEntity(
    @field:rdf("color") val color: String? = null,
    @field:rdf("active") val active: Boolean? = null,
    @field:rdf("brightness") val brightness: Int? = null,
)
