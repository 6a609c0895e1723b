package com.daldevio.rest.services.cardiffusersetup

import unnamed.rdf

/**
 * Wraps exactly one FragranceDetail under the key item, and it is non-nullable.
 */
data class CarDiffuserFragranceDetailsResponseEntity(
    @field:rdf("item")
    val item: FragranceDetail
)
