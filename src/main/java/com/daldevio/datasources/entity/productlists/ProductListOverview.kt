/*
 * Defines the summary of a product list that subclasses must fill in, and derives preview image
 * URLs from its items.
 */
package com.daldevio.datasources.entity.productlists

import java.time.LocalDateTime

abstract class ProductListOverview {
    abstract val createdAt: LocalDateTime
    abstract val updatedAt: LocalDateTime
    abstract val listId: String
    abstract val displayName: String
    abstract val listType: ProductListType
    abstract val itemCount: Int
    /**
     * previewImages is recomputed from this list on each access, so an empty list yields no URLs
     * and two items yield two.
     */
    abstract val items: List<ProductListPreviewItem>
    abstract val userId: String

    /**
     * Large image URLs of the first three items.
     */
    val previewImages: List<String>
        get() = items.take(3).map { it.largeImgUrl }
}
