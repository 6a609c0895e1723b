/*
 * Wraps the single Float read from the adjustmentPercentage JSON key.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class PriceAdjustmentPercentageResponseEntity(
    @field:SerializedName("adjustmentPercentage") val adjustmentPercentage: Float
)
