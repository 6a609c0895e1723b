/*
 * Declares the fields a subclass must supply so a product variant can appear in a list preview.
 */
package com.daldevio.datasources.entity.productlists

abstract class ProductListPreviewItem {
    abstract val productId: String
    abstract val variantId: String
    abstract val sku: String
    abstract val title: String
    abstract val largeImgUrl: String
    abstract val brand: String
}
