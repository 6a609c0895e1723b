package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * amount is kept as a String, so parse it before doing arithmetic.
 */
data class PriceResponseEntity(
    @field:zaj("currencyCode") val currencyCode: String,
    @field:zaj("amount") val amount: String
)
