/*
 * The Explore tab's states: four fixed states as objects, and Content, which carries the sections
 * to list and the modal items.
 */
package com.daldevio.android.discover

import com.daldevio.datasources.entity.discover.DiscoverSection
import com.daldevio.datasources.entity.discover.items.ModalItem

/** What the Explore tab shows. */
sealed class DiscoverScreenState {
    data object Loading : DiscoverScreenState()

    data object Empty : DiscoverScreenState()

    data object Error : DiscoverScreenState()

    data object Offline : DiscoverScreenState()

    data class Content(val sections: List<DiscoverSection>, val modals: List<ModalItem>) : DiscoverScreenState()
}
