/*
 * Scrolls the content by a pixel offset with a short linear animation, only while the state's
 * scope job is active and the state asks for it.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.animation.core.FloatTweenSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy

private suspend inline fun ScheduleSetupUiState.ContentState.animateLightScroll(
    verticalScrollState: ScrollState,
    lightScrollOffsetPx: Float
) {
    // The tween waits 150 ms and then runs for 300 ms, so the scroll ends about 450 ms after the
    // call; otherwise the function returns at once.
    if (scope.job.isActive && shouldScrollLight) verticalScrollState.animateScrollBy(
        value = lightScrollOffsetPx,
        animationSpec = FloatTweenSpec(duration = 300, delay = 150, easing = LinearEasing)
    )
}
