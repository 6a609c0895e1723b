/*
 * SKU, vendor, image, chosen options and tags for an order line's variant, with each text field
 * optional.
 */
package com.daldevio.datasources.entity.shopify

data class ShopifyOrderVariantData(
    val sku: String?,
    val vendor: String?,
    val imageUrl: String?,
    val selectedOptions: List<ShopifySelectedOptionData>,
    val tags: List<String>
)
