/*
 * Groups the discover sections with a separate list of modal items.
 */
package com.daldevio.datasources.entity.discover

import com.daldevio.datasources.entity.discover.items.ModalItem

data class DiscoverData(
    val sections: List<DiscoverSection>,
    val modals: List<ModalItem>
)
