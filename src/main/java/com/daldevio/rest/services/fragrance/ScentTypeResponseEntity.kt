package com.daldevio.rest.services.fragrance

import unnamed.rdf

/**
 * Both fields are required and non-null, unlike the optional fields of
 * DiffuserFragranceResponseEntity.
 */
data class ScentTypeResponseEntity(
    @rdf("name") val name: String,
    @rdf("iconUrl") val iconUrl: String
)
