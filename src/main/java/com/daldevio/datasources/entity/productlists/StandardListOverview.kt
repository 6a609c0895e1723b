package com.daldevio.datasources.entity.productlists

import java.time.LocalDateTime

/**
 * Standard list overview with product item preview
 */
data class StandardListOverview(
    override val listId: String,
    override val userId: String,
    override val listType: ProductListType,
    override val displayName: String,
    override val itemCount: Int,
    override val items: List<StandardListPreviewItem>,
    override val createdAt: LocalDateTime,
    override val updatedAt: LocalDateTime,
) : ProductListOverview()
