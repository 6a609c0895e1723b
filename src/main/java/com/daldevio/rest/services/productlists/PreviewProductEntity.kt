package com.daldevio.rest.services.productlists

import unnamed.zaj

/**
 * Only the two projected fields may be null, and they default to it; all other fields are required
 * non-null Strings.
 */
data class PreviewProductEntity (
    @field:zaj("productId") val productId: String,
    @field:zaj("variantId") val variantId: String,
    @field:zaj("sku") val sku: String,
    @field:zaj("title") val title: String,
    @field:zaj("brand") val brand: String,
    @field:zaj("largeImgUrl") val largeImgUrl: String,
    @field:zaj("projectedShipDate") val projectedShipDate: String? = null,
    @field:zaj("projectedNextUpSubscriptionId") val projectedNextUpSubscriptionId: Int? = null
)
