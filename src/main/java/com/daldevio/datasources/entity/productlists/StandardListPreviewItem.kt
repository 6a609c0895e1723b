package com.daldevio.datasources.entity.productlists

/**
 * Product item within a standard-type list overview
 */
data class StandardListPreviewItem(
    override val productId: String,
    override val variantId: String,
    override val sku: String,
    override val title: String,
    override val brand: String,
    override val largeImgUrl: String,
) : ProductListPreviewItem()
