/*
 * Builds a remembered CollapsibleTopBarResizeState from dp heights. Both heights are converted to
 * pixels, optionally grown by the status bar inset, and used as anchors of a drag state that
 * starts expanded.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.DraggableAnchorsConfig
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.DragAnchors
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun rememberCollapsibleTopBarResizeState(
    enablePullToRefresh: () -> Unit,
    disablePullToRefresh: () -> Unit,
    collapsedHeight: Dp = PuraTheme.globalDimens.mainTopBarCollapsedHeight,
    expandedHeight: Dp = PuraTheme.globalDimens.mainTopBarExpandedHeight,
    includeStatusBar: Boolean = true
): CollapsibleTopBarResizeState {
    val density = LocalDensity.current
    // With includeStatusBar, both anchors include this inset: a 56dp collapsed height at density 3
    // plus a 72px inset gives 240px.
    val statusBarTop = WindowInsets.statusBars.getTop(density).toFloat()

    val expandedTopBarPx: Float = with(density) {
        if (includeStatusBar) expandedHeight.toPx() + statusBarTop else expandedHeight.toPx()
    }
    val collapsedTopBarPx: Float = with(density) {
        if (includeStatusBar) collapsedHeight.toPx() + statusBarTop else collapsedHeight.toPx()
    }

    val topBarHeight = collapsedTopBarPx

    val decay = rememberSplineBasedDecay<Float>()
    // Keyed on the pixel values, so a density or inset change rebuilds the drag state, and it
    // starts again at the expanded anchor.
    val anchoredDraggableState: AnchoredDraggableState<DragAnchors> = remember(statusBarTop, topBarHeight, expandedTopBarPx) {
        AnchoredDraggableState(
            initialValue = DragAnchors.AtExpandedBar,
            anchors = DraggableAnchors {
                defineDraggableAnchors(topBarHeight, expandedTopBarPx, this)
            },
            positionalThreshold = { distance: Float -> halve(distance) },
            velocityThreshold = { fiftyDpInPx(density) },
            snapAnimationSpec = tween(),
            decayAnimationSpec = decay
        )
    }

    // Uses the same keys as the drag state, so both are rebuilt together and the resize state
    // receives the new drag state.
    return remember(statusBarTop, topBarHeight, expandedTopBarPx) {
        CollapsibleTopBarResizeState(
            expandedTopBarPx = expandedTopBarPx,
            collapsedTopBarPx = topBarHeight,
            anchoredDraggableState = anchoredDraggableState,
            enablePullToRefresh = enablePullToRefresh,
            disablePullToRefresh = disablePullToRefresh
        )
    }
}

private fun defineDraggableAnchors(
    topBarHeight: Float,
    expandedTopBarPx: Float,
    draggableAnchors: DraggableAnchorsConfig<DragAnchors>
) {
    // The anchors run upward from the screen top at 0 to the collapsed height and then the
    // expanded height, all in pixels.
    with(draggableAnchors) { DragAnchors.AtTopScreen at 0f }
    with(draggableAnchors) { DragAnchors.AtCollapsedBar at topBarHeight }
    with(draggableAnchors) { DragAnchors.AtExpandedBar at expandedTopBarPx }
}

/**
 * A drag settles on the next anchor once it passes half the gap, for example 75px of a 150px gap.
 */
private fun halve(distance: Float) = distance * 0.5f

/**
 * Flings faster than this, which is 100px/s at density 2, settle on the next anchor whatever the
 * distance.
 */
private fun fiftyDpInPx(density: Density) =
    with(density) { 50.dp.toPx() }
