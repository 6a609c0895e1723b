/*
 * Holds one video entry of a discover section, adding its own text, duration, thumbnail and video
 * strings.
 */
package com.daldevio.datasources.entity.discover.items

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType

/**
 * The id, type, sequence and action are handed on to the DiscoverSectionItem constructor.
 */
data class VideoCardItem(
    override val id: String,
    override val type: DiscoverSectionType,
    override val sequence: Int,
    override val action: ItemAction?,
    val title: String,
    val description: String,
    val duration: String,
    val thumbnail: String,
    val videoUrl: String
) : DiscoverSectionItem(id, type, sequence, action)
