/*
 * Models a discover item with a title and a background image, and the Group it belongs to.
 */
package com.daldevio.datasources.entity.discover.items

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType

/**
 * Unlike in CarouselItem, the background image here is required rather than nullable.
 */
data class GroupedIconItem(
    override val id: String,
    override val type: DiscoverSectionType,
    override val sequence: Int,
    override val action: ItemAction?,
    val title: String,
    val backgroundImage: String,
    val group: Group
) : DiscoverSectionItem(
    id = id,
    type = type,
    sequence = sequence,
    action = action
)
