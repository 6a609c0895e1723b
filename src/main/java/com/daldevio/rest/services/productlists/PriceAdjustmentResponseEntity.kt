/*
 * Pairs an optional price with an optional compare-at price, both nullable and defaulting to null.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class PriceAdjustmentResponseEntity(
    @field:SerializedName("price") val price: PriceResponseEntity? = null,
    @field:SerializedName("compareAtPrice") val compareAtPrice: PriceResponseEntity? = null
)
