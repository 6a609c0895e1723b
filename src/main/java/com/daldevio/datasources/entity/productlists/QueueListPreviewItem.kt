package com.daldevio.datasources.entity.productlists

import java.time.LocalDate

/**
 * Product item within a queue-type list overview
 */
data class QueueListPreviewItem(
    override val productId: String,
    override val variantId: String,
    override val sku: String,
    override val title: String,
    override val brand: String,
    override val largeImgUrl: String,
    val projectedShipDate: LocalDate?,
    val projectedNextUpSubscriptionId: String?,
) : ProductListPreviewItem()
