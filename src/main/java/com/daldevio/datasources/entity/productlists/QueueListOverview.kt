package com.daldevio.datasources.entity.productlists

import java.time.LocalDateTime

/**
 * Queue list overview with projected ship dates and next-up metadata
 */
data class QueueListOverview(
    override val listId: String,
    override val userId: String,
    override val listType: ProductListType,
    override val displayName: String,
    override val itemCount: Int,
    override val items: List<QueueListPreviewItem>,
    override val createdAt: LocalDateTime,
    override val updatedAt: LocalDateTime,
    val isQueueActive: Boolean,
) : ProductListOverview()
