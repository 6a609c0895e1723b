/*
 * Holds the full detail of one product variant shown in a product list, combining identifiers,
 * display text, pricing, reviews, stock, tags and selling-plan data in one immutable value.
 */
package com.daldevio.datasources.entity.productlists

import com.daldevio.datasources.entity.shopify.ShopifyPriceData
import com.daldevio.datasources.entity.shopify.ShopifyProductLabel

/**
 * As a data class it compares by every field; description, image list, compare-at price, label,
 * scent notes and queue data may be null, while tags and selling plans are always lists.
 */
data class ProductDetailItem(
    val productId: String,
    val variantId: String,
    val sku: String,
    val title: String,
    val description: String?,
    val brand: String,
    val largeImgUrl: String,
    val imgUrls: List<String>?,
    val price: ShopifyPriceData,
    val compareAtPrice: ShopifyPriceData?,
    val totalReviews: Int,
    val rating: Float,
    val isAvailableForSale: Boolean,
    val label: ShopifyProductLabel?,
    val tags: List<String>,
    val totalInventory: Int,
    val scentNotes: ProductScentNotes?,
    val sellingPlans: List<ProductSellingPlan>,
    val isSubscriptionDisabled: Boolean,
    val queueData: ProductQueueData?,
)
