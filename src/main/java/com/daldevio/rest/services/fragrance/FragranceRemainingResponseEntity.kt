package com.daldevio.rest.services.fragrance

import unnamed.rdf

/**
 * percentageRemaining is a non-null Int with no default, so every construction must supply it.
 */
data class FragranceRemainingResponseEntity(
    @rdf("percentageRemaining") val percentageRemaining: Int
)
