/*
 * Wraps a fixed scroll offset so that calling this object from a coroutine scrolls the given
 * ScrollState to it.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.ScrollState

class ScrollToHourTask(
    private val calendarViewVerticalScrollState: ScrollState,
    private val pos: Int
) {

    suspend operator fun invoke() {
        calendarViewVerticalScrollState.scrollTo(pos)
    }
}
