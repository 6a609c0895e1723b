package com.daldevio.rest.services.fragrance

import unnamed.rdf

/**
 * The "items" key fills fragrances; it defaults to null, so absence gives null, not an empty list.
 */
data class GetFragrancesResponseEntity(
    @rdf("items") val fragrances: List<DiffuserFragranceResponseEntity>? = null,
)
