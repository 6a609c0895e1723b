/*
 * Holds a currency code with its amount, which stays a string rather than a number.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

data class PriceResponseEntity(
    @field:SerializedName("currencyCode") val currencyCode: String,
    @field:SerializedName("amount") val amount: String
)
