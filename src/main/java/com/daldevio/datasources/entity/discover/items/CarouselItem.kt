/*
 * Models one carousel entry in a discover section: a title and description, plus a background
 * image and video that may each be absent.
 */
package com.daldevio.datasources.entity.discover.items

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType

/**
 * The four overridden fields are passed unchanged to the DiscoverSectionItem constructor.
 */
data class CarouselItem(
    override val id: String,
    override val type: DiscoverSectionType,
    override val sequence: Int,
    override val action: ItemAction?,
    val title: String,
    val description: String,
    val backgroundImage: String?,
    val backgroundVideo: String?
) : DiscoverSectionItem(
    id = id,
    type = type,
    sequence = sequence,
    action = action
)
