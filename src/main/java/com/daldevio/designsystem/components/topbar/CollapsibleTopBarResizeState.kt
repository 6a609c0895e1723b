/*
 * Drives a collapsible top bar from nested scrolling by keeping two values in step:
 * appBarHeightPx, held between the collapsed and expanded heights, and the anchored drag offset,
 * which rememberCollapsibleTopBarResizeState anchors from 0 up to the expanded height. Pre-scroll
 * shrinks both before the child list sees upward motion. Post-scroll grows them with downward
 * motion the list left over. Post-fling settles the height on a anchor. Upward pre-scroll disables
 * pull-to-refresh, and a downward scroll or resetHeight that reaches full height enables it again.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

import com.daldevio.designsystem.theme.DragAnchors

class CollapsibleTopBarResizeState(
    val expandedTopBarPx: Float,
    val collapsedTopBarPx: Float,
    val anchoredDraggableState: AnchoredDraggableState<DragAnchors>,
    private val enablePullToRefresh: () -> Unit,
    private val disablePullToRefresh: () -> Unit
) {

    /**
     * This is Compose state, so reading it recomposes the reader; it starts expanded, and the
     * handlers keep it within collapsedTopBarPx..expandedTopBarPx even while the offset drops
     * toward 0.
     */
    var appBarHeightPx by mutableFloatStateOf(expandedTopBarPx)

    val nestedScrollConnection = object : NestedScrollConnection {
        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            return handlePostFling(available) ?: super.onPostFling(consumed, available)
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ): Offset {
            return handlePostScroll(consumed, available) ?: super.onPostScroll(
                consumed,
                available,
                source
            )
        }

        override suspend fun onPreFling(available: Velocity): Velocity {
            return super.onPreFling(available)
        }

        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            return handlePreScroll(available)
        }
    }

    // Snaps a partially resized bar to the nearest of the collapsed or expanded heights.
    private fun handlePostFling(available: Velocity): Velocity? {
        // Leftover downward velocity in px/s is compared with pixel heights here: it can lift a
        // bar parked at 0 onto the collapsed anchor and, if it also exceeds expandedTopBarPx, on
        // to the expanded one in the same fling.
        if (available.y > 0) {
            if (anchoredDraggableState.offset == 0f && available.y > collapsedTopBarPx / 2) {
                anchoredDraggableState.dispatchRawDelta(collapsedTopBarPx)
            }

            if (anchoredDraggableState.offset == collapsedTopBarPx && available.y > expandedTopBarPx) {
                anchoredDraggableState.dispatchRawDelta(expandedTopBarPx - collapsedTopBarPx)
                appBarHeightPx = expandedTopBarPx
            }
        }

        if (appBarHeightPx != collapsedTopBarPx && appBarHeightPx != expandedTopBarPx) {
            // With collapsed 150 and expanded 300 the midpoint is 225, so a height of 200 snaps to
            // 150 and a height of 240 snaps to 300.
            if (appBarHeightPx < collapsedTopBarPx + (expandedTopBarPx - collapsedTopBarPx) / 2) {
                appBarHeightPx = collapsedTopBarPx
            } else {
                appBarHeightPx = expandedTopBarPx
            }

            if (appBarHeightPx >= collapsedTopBarPx) {
                // Moves the drag offset onto the snapped height and reports that pixel distance as
                // the consumed y velocity.
                val delta = appBarHeightPx - anchoredDraggableState.offset
                anchoredDraggableState.dispatchRawDelta(delta)
                return Velocity(y = delta, x = 0f)
            }
        }

        if (anchoredDraggableState.offset == expandedTopBarPx) {
            if (appBarHeightPx < anchoredDraggableState.offset) {
                appBarHeightPx = expandedTopBarPx
            }
        }

        return null
    }

    private fun handlePostScroll(consumed: Offset, available: Offset): Offset? {
        val delta = available.y
        // Only downward scroll the child left over moves the bar, so a list scrolls back to its
        // top before the bar reopens.
        if ((delta > 0) && anchoredDraggableState.offset >= 0) {
            appBarHeightPx =
                (appBarHeightPx + delta).coerceIn(
                    minimumValue = collapsedTopBarPx,
                    maximumValue = expandedTopBarPx
                )
            // Caps the height at the offset from before this event's dispatch, then raises it to
            // at least collapsed. Height 150, offset 100 and delta 80 give 230, then 100, then
            // 150, while the offset moves to 180.
            appBarHeightPx = minOf(
                appBarHeightPx,
                anchoredDraggableState.offset
            ).coerceIn(
                minimumValue = collapsedTopBarPx,
                maximumValue = expandedTopBarPx,
            )

            if (appBarHeightPx == expandedTopBarPx) {
                enablePullToRefresh.invoke()
            }

            val consumedDelta: Float = anchoredDraggableState.dispatchRawDelta(delta)
            return Offset(x = 0f, y = consumedDelta)
        }
        return null
    }

    /**
     * With height and offset both 300, collapsed 150 and delta -40, the height becomes 260, the
     * offset 260, and -40 is reported consumed. Once the offset reaches 0, the list gets the whole
     * delta.
     */
    private fun handlePreScroll(available: Offset): Offset {
        val delta = available.y
        val possibleNewTopBarHeightPx =
            (appBarHeightPx + delta).coerceIn(
                collapsedTopBarPx,
                expandedTopBarPx
            )

        val isScrollingUp = isScrollingUp(delta)
        return if (isScrollingUp) {
            disablePullToRefresh.invoke()
            val newTopBarHeightPx =
                (anchoredDraggableState.offset + delta).coerceIn(
                    0f,
                    expandedTopBarPx
                )

            if (appBarHeightPx != possibleNewTopBarHeightPx &&
                (anchoredDraggableState.offset == 0f || newTopBarHeightPx != anchoredDraggableState.offset)
            ) {
                appBarHeightPx = if ((newTopBarHeightPx > anchoredDraggableState.offset) && (newTopBarHeightPx < collapsedTopBarPx)) {
                    collapsedTopBarPx
                } else {
                    possibleNewTopBarHeightPx
                }
            }

            // Below collapsedTopBarPx the height stays at collapsed while the offset keeps
            // shrinking down to 0.
            return if (delta < 0 && anchoredDraggableState.offset > 0) {
                val consumedDelta: Float = anchoredDraggableState.dispatchRawDelta(delta)
                Offset(x = 0f, y = consumedDelta)
            } else {
                Offset.Zero
            }

        } else if (delta > 0 && anchoredDraggableState.offset == 0f)
            // At offset 0, downward motion goes to the child first; handlePostScroll takes
            // whatever the child leaves.
            Offset.Zero
        else if (delta > 0 && anchoredDraggableState.offset >= 0) {
            // Below half the collapsed height the offset moves but nothing is reported consumed,
            // so the child also scrolls by the same delta.
            if (anchoredDraggableState.offset < collapsedTopBarPx / 2) {
                anchoredDraggableState.dispatchRawDelta(delta)
                return Offset.Zero
            }

            appBarHeightPx =
                possibleNewTopBarHeightPx

            if (appBarHeightPx == expandedTopBarPx) {
                enablePullToRefresh.invoke()
            }

            val consumedDelta: Float = anchoredDraggableState.dispatchRawDelta(delta)
            return Offset(x = 0f, y = consumedDelta)
        } else {
            Offset.Zero
        }

    }

    private fun isScrollingUp(delta: Float): Boolean {
        return delta < 0
    }

    fun syncAnchorOffset() {
        val deltaValue = appBarHeightPx - anchoredDraggableState.offset
        anchoredDraggableState.dispatchRawDelta(deltaValue)
    }

    fun resetHeight() {
        // The height must be set before syncing, because syncAnchorOffset moves the offset to
        // whatever the height holds.
        appBarHeightPx = expandedTopBarPx
        syncAnchorOffset()
        enablePullToRefresh.invoke()
    }

}
