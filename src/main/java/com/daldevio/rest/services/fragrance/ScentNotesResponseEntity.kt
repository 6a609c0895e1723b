package com.daldevio.rest.services.fragrance

import unnamed.rdf

/**
 * All three tiers are required, non-null and without defaults, unlike the optional parent fields.
 */
data class ScentNotesResponseEntity(
    @rdf("top") val top: List<String>,
    @rdf("middle") val middle: List<String>,
    @rdf("bottom") val bottom: List<String>
)
