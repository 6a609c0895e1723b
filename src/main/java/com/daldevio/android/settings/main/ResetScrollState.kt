/*
 * Instantly jumps the given scroll state back to the top, without animation.
 */
package com.daldevio.android.settings.main

import androidx.compose.foundation.ScrollState

internal suspend fun resetScrollState(scrollState: ScrollState) {
    // Scroll to 0.
    scrollState.scrollTo(0)
}
