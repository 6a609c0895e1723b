/*
 * Vertical card entry for a discover section, passing id, type, sequence and action up to
 * DiscoverSectionItem; unlike ModalItem, type has no default, so every caller must supply it.
 */
package com.daldevio.datasources.entity.discover.items

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType

data class VerticalCardItem(
    override val id: String,
    override val type: DiscoverSectionType,
    override val sequence: Int,
    override val action: ItemAction?,
    val title: String,
    val description: String,
    val icon: String,
    val image: String,
    val backgroundColor: String,
    val buttonBackgroundColor: String,
    val onBackgroundColor: String
) : DiscoverSectionItem(id, type, sequence, action)
