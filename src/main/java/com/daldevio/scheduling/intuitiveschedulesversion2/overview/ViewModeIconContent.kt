/*
 * Holds a view mode Int and draws it with AnimatedContent, so a new value across recompositions
 * animates old content out and new content in.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.daldevio.scheduling.common.utility.slideFadeSpec

class ViewModeIconContent(private val viewMode: Int) {
    @Composable
    operator fun invoke() {
        // Content gets the animating state, not viewMode, so outgoing content keeps showing the
        // previous mode.
        AnimatedContent(
            targetState = viewMode,
            transitionSpec = slideFadeSpec(),
            label = "calendar_view_mode_icon_animation",
            contentAlignment = Alignment.Center,
            content = { ViewModeContent(it) }
        )
    }
}
