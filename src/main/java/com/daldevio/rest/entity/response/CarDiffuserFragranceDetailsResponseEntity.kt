/*
 * Wraps one FragranceDetail that Gson reads from the JSON key item.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class CarDiffuserFragranceDetailsResponseEntity(
    @field:SerializedName("item") val item: FragranceDetail,
)
