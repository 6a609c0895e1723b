/*
 * Discover section item shown as a modal, passing id, type, sequence and action up to
 * DiscoverSectionItem, with type defaulting to MODAL.
 */
package com.daldevio.datasources.entity.discover.items

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType

data class ModalItem(
    override val id: String,
    override val sequence: Int,
    override val type: DiscoverSectionType = DiscoverSectionType.MODAL,
    override val action: ItemAction?,
    val title: String,
    val description: String,
    val backgroundImage: String?,
    val framed: Boolean = false,
    val backgroundVideo: String?,
    val location: String,
    val onBackground: String,
    val dragIndicatorColor: String
) : DiscoverSectionItem(id, type, sequence, action) {
    /**
     * True only when a background video is set and framed is true; because framed defaults to
     * false, a video alone gives false.
     */
    fun isFramedVideo(): Boolean = backgroundVideo != null && framed
}
