/*
 * Maps one product summary from JSON: product, variant and SKU ids, plus title, brand and image
 * URL.
 */
package com.daldevio.rest.services.productlists

import com.google.gson.annotations.SerializedName

/**
 * Only the two projection fields are nullable, and they default to null when the class is built in
 * Kotlin.
 */
data class PreviewProductEntity (
    @field:SerializedName("productId") val productId: String,
    @field:SerializedName("variantId") val variantId: String,
    @field:SerializedName("sku") val sku: String,
    @field:SerializedName("title") val title: String,
    @field:SerializedName("brand") val brand: String,
    @field:SerializedName("largeImgUrl") val largeImgUrl: String,
    @field:SerializedName("projectedShipDate") val projectedShipDate: String? = null,
    @field:SerializedName("projectedNextUpSubscriptionId") val projectedNextUpSubscriptionId: Int? = null
)
