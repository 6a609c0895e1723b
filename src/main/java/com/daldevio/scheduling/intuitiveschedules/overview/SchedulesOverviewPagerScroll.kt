/*
 * Animates the pager to the page indexed by the view type's ordinal.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.pager.PagerState

suspend fun PagerState.animateToViewType(viewType: SchedulesOverviewViewType) {
    animateScrollToPage(viewType.ordinal)
}
