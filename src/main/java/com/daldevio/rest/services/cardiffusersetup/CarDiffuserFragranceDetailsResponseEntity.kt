/*
 * Wraps one fragrance detail delivered under the JSON key item.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class CarDiffuserFragranceDetailsResponseEntity(
    @field:SerializedName("item")
    val item: FragranceDetail
)
