package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * Both prices default to null, so either or both may be absent.
 */
data class PriceAdjustmentResponseEntity(
    @field:zaj("price") val price: PriceResponseEntity? = null,
    @field:zaj("compareAtPrice") val compareAtPrice: PriceResponseEntity? = null
)
