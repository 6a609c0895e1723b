/*
 * Three Modifier extensions that call a close callback on a downward drag.
 * cooperativeSlideDownToClose works with a scrollable child through nested scrolling. While the
 * content is at its top, downward user deltas are consumed and summed, and the callback fires once
 * when the sum reaches the threshold. Any upward delta, or the end or cancel of a drag, clears the
 * sum and a once-per-drag latch. The other two extensions work on raw drags: one fires on a
 * gesture's second large downward move, the other when the signed vertical total passes a
 * threshold.
 */
package com.daldevio.designsystem.utility

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun Modifier.cooperativeSlideDownToClose(
    scrollState: ScrollState,
    onCloseDragDetected: () -> Unit,
    slideDistance: Dp = 64.dp
): Modifier {
    val slideDistancePx =
        LocalDensity.current.run { slideDistance.toPx() }

    val coroutineScope =
        rememberCoroutineScope()

    // Lets the once-remembered connection call the latest callback without being rebuilt.
    val currentOnClose =
        rememberUpdatedState(onCloseDragDetected)

    val accumulatedUpwardDragPx = remember {
        mutableFloatStateOf(0f)
    }

    val hasClosedForCurrentDrag = remember {
        mutableStateOf(false)
    }

    // Created once and kept across recompositions, so the counter and latch it updates persist
    // between scroll events.
    val nestedScrollConnection = remember {

        object : NestedScrollConnection {

            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource
            ): Offset {

                // Only direct user scrolling is handled; other sources, such as flings, pass to
                // the child untouched.
                if (
                    source != NestedScrollSource.UserInput
                ) {
                    return Offset.Zero
                }

                val verticalScrollDelta =
                    available.y

                if (verticalScrollDelta < 0f) {
                    accumulatedUpwardDragPx.floatValue = 0f
                    hasClosedForCurrentDrag.value = false
                }

                val contentAtTop =
                    scrollState.value == 0

                if (
                    contentAtTop &&
                    verticalScrollDelta > 0f
                ) {

                    // With a 64dp threshold at density 2 (128px), deltas of 50, 50 and 40 reach
                    // 140 on the third event, which fires the callback.
                    accumulatedUpwardDragPx.floatValue +=
                        verticalScrollDelta

                    if (
                        accumulatedUpwardDragPx.floatValue >=
                        slideDistancePx &&
                        !hasClosedForCurrentDrag.value
                    ) {

                        // Launching moves the callback out of the scroll dispatch; the latch set
                        // just after stops later deltas of the same drag from firing again.
                        coroutineScope.launch {
                            currentOnClose.value()
                        }

                        hasClosedForCurrentDrag.value =
                            true
                    }

                    // Consuming the whole delta keeps the child from moving while the pull toward
                    // closing is tracked.
                    return available
                }

                return Offset.Zero
            }
        }
    }

    return this
        .nestedScroll(nestedScrollConnection)
        .pointerInput(Unit) {
            // Used only to clear the counter and latch when a drag finishes or is cancelled; the
            // moves themselves are ignored.
            detectDragGestures(
                onDrag = { _, _ -> },
                onDragEnd = {
                    accumulatedUpwardDragPx.floatValue = 0f
                    hasClosedForCurrentDrag.value = false
                },
                onDragCancel = {
                    accumulatedUpwardDragPx.floatValue = 0f
                    hasClosedForCurrentDrag.value = false
                }
            )
        }
}

fun Modifier.detectSlideDownToClose(
    onCloseDragDetected: () -> Unit
): Modifier {
    // Shared across restarts of the pointer input handler
    var lastY = 0f

    return pointerInput(Unit) {
        // lastY encodes progress: 0 means no large downward move yet, a positive value means one
        // was seen, and -1 means the callback already fired, which fails the lastY >= 0f check
        // until the next drag start.
        detectDragGestures(
            onDragStart = {
                lastY = 0f
            },
            onDrag = { change, offset ->
                change.consume()
                if (offset.y > 1 && lastY >= 0f) { // Significant downward drag
                    // Within each gesture, the callback fires once, on the second event whose y
                    // delta is above 1px.
                    if (lastY > 0f) { // A previous significant downward drag was seen
                        onCloseDragDetected()
                        lastY = -1f
                    } else {
                        lastY = offset.y
                    }
                }
            }
        )
    }
}

@Composable
fun Modifier.smoothSlideDownToClose(
    onCloseDragDetected: () -> Unit,
    slideDistance: Dp = 64.dp // Adjust this value based on your UI
): Modifier {
    val density = LocalDensity.current
    val slideDistancePx = density.run {
        slideDistance.toPx()
    }

    return pointerInput(Unit) {
        // These live as long as the handler and are reset only on drag start; the empty end and
        // cancel handlers leave them unchanged.
        var totalDrag = 0f
        var closedForCurrentDrag = false

        // The total is signed, so upward moves subtract: with a 192px threshold, moves of +100,
        // -20 and +120 total 200 and fire on the third.
        detectDragGestures(
            onDragStart = {
                totalDrag = 0f
                closedForCurrentDrag = false
            },
            onDragEnd = {
            },
            onDragCancel = {
            },
            onDrag = { change, dragAmount ->
                change.consume()
                totalDrag += dragAmount.y
                if (totalDrag > slideDistancePx && !closedForCurrentDrag) {
                    // Called once per gesture, when the total first passes the threshold.
                    closedForCurrentDrag = true
                    onCloseDragDetected()
                }
            }
        )
    }
}
