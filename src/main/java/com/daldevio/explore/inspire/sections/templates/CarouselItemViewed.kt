/*
 * Passes the carousel item on the pager's current page to onItemViewed.
 */
package com.daldevio.explore.inspire.sections.templates

import androidx.compose.foundation.pager.PagerState

import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.items.CarouselItem

internal suspend fun reportCurrentItemViewed(
    onItemViewed: (DiscoverSectionItem) -> Unit,
    items: List<CarouselItem>,
    pagerState: PagerState
) {
    // currentPage must be a valid index into items, or this throws.
    onItemViewed(items[pagerState.currentPage])
}
