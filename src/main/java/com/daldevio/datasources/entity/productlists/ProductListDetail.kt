/*
 * Describes one product list with its timestamps, queue flag, type, display name, puid, list ID
 * and full product items.
 */
package com.daldevio.datasources.entity.productlists

import java.time.LocalDateTime

data class ProductListDetail(
    val updatedAt: LocalDateTime,
    val createdAt: LocalDateTime,
    val isQueueActive: Boolean,
    val products: List<ProductDetailItem>,
    val displayName: String,
    val listType: ProductListType,
    val puid: String,
    val listId: String,
)
