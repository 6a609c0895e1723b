/*
 * Models a horizontal card in a discover section, with a title, description, icon and image that
 * must all be non-null.
 */
package com.daldevio.datasources.entity.discover.items

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType

/**
 * The shared id, type, sequence and action fields go straight to the DiscoverSectionItem
 * constructor.
 */
data class HorizontalCardItem(
    override val id: String,
    override val type: DiscoverSectionType,
    override val sequence: Int,
    override val action: ItemAction?,
    val title: String,
    val description: String,
    val icon: String,
    val image: String
) : DiscoverSectionItem(
    id = id,
    type = type,
    sequence = sequence,
    action = action
)
