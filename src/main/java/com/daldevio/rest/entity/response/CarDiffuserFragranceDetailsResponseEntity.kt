package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Wraps exactly one fragrance detail under the "item" key, and it is not nullable.
 */
data class CarDiffuserFragranceDetailsResponseEntity(
    @field:hba("item") val item: FragranceDetail,
)
