/*
 * Splits nested scroll and fling deltas between an AnchoredDraggableState and a separate visual
 * offset that starts at maxOffset and is only ever set to minOffset, maxOffset or a value clamped
 * between them. Downward deltas move the anchored state and advance the visual offset, calling
 * enablePullToRefresh when it reaches maxOffset. Upward pre-scroll deltas call
 * disablePullToRefresh and pull the anchored state back. After a fling the visual offset snaps to
 * an end and the anchored state is moved to match.
 */
package unnamed

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.min

internal class PullToRefreshState(
    private val maxOffset: Float,
    private val minOffset: Float,
    private val anchoredDraggableState: AnchoredDraggableState<PullToRefreshBoxValue>,
    private val enablePullToRefresh: () -> Unit,
    private val disablePullToRefresh: () -> Unit
) {

    /**
     * Indicates the offset of the visual element.
     */
    val offset
        get() = offsetAnim.floatValue

    /**
     * Backing state of [offset].
     */
    private val offsetAnim = mutableFloatStateOf(maxOffset)

    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource
        ) = dragFling(consumed = consumed, available = available)
            ?: super.onPostScroll(consumed, available, source)

        // With one argument, this call resolves to the outer private onPreScroll, not back to this
        // override.
        override fun onPreScroll(available: Offset, source: NestedScrollSource) =
            onPreScroll(available)

        // A non-null flingSettle result is reported as consumed; otherwise the default consumes
        // nothing.
        override suspend fun onPostFling(
            consumed: Velocity,
            available: Velocity
        ) = flingSettle(available) ?: super.onPostFling(consumed, available)

        override suspend fun onPreFling(available: Velocity): Velocity =
            super.onPreFling(available)
    }

    private fun flingSettle(available: Velocity): Velocity? {

        if (available.y > 0) {
            // The first check can move the anchored state from 0 to minOffset and let the second
            // fire in the same call. With minOffset 100, maxOffset 300 and a fling of 400, both
            // pass and it ends at 300 if its anchors allow.
            if (anchoredDraggableState.offset == 0f && available.y > minOffset / 2) {
                anchoredDraggableState.dispatchRawDelta(minOffset)
            }

            if (anchoredDraggableState.offset == minOffset && available.y > maxOffset) {
                anchoredDraggableState.dispatchRawDelta(maxOffset - minOffset)
                setOffset(maxOffset)
            }
        }

        // A visual offset between the ends snaps to the nearer one, split at the midpoint (200 for
        // 100..300). The anchored state is then moved by the same difference, which is returned as
        // consumed velocity.
        if (offset != minOffset && offset != maxOffset) {
            if (offset < (minOffset + (maxOffset - minOffset) / 2))
                setOffset(minOffset)
            else
                setOffset(maxOffset)

            if (offset >= minOffset) {
                val delta = offset - anchoredDraggableState.offset
                anchoredDraggableState.dispatchRawDelta(delta)
                return Velocity(0f, delta)
            }
        }

        if (anchoredDraggableState.offset == maxOffset) {
            if (offset < anchoredDraggableState.offset)
                setOffset(maxOffset)
        }
        return null
    }

    private fun dragFling(consumed: Offset, available: Offset) : Offset? {
        // The visual offset advances but is capped at the anchored offset from before this event:
        // 100 + 50 capped at 120 gives 120. A NaN anchored offset fails the >= 0 check.
        if (available.y > 0 && anchoredDraggableState.offset >= 0) {
            setOffset(
                min((offset + available.y).coerceIn(minOffset, maxOffset), anchoredDraggableState.offset)
                .coerceIn(minOffset, maxOffset))

            if (offset == maxOffset)
                enablePullToRefresh()

            return Offset(
                x = 0f,
                y = anchoredDraggableState.dispatchRawDelta(available.y)
            )
        }
        return null
    }

    private fun onPreScroll(available: Offset): Offset {
        val newOffset = (offset + available.y).coerceIn(minOffset, maxOffset)

        if (available.y.isNegative()) {
            disablePullToRefresh()
            val newAnchorOffset = (anchoredDraggableState.offset + available.y).coerceIn(0f, maxOffset)

            // Moves the visual offset only when the anchored state is at 0 or can still retreat.
            // minOffset is used only when clamping to 0 raises the anchored position, which
            // requires that position to be below 0.
            if (newOffset != offset && (anchoredDraggableState.offset == 0f || newAnchorOffset != anchoredDraggableState.offset)) {
                setOffset(
                    if  (newAnchorOffset > anchoredDraggableState.offset && newAnchorOffset < minOffset) minOffset
                    else newOffset
                )
            }

            // While the anchored state is above 0, it absorbs the upward delta first and the child
            // gets the rest.
            if (available.y < 0f && anchoredDraggableState.offset > 0) {
                val anchorConsumed = anchoredDraggableState.dispatchRawDelta(available.y)
                return Offset(x = 0f, y = anchorConsumed)
            }
            return Offset.Zero
        } else {
            // At 0 the child scrolls first, and any leftover returns through onPostScroll.
            if (available.y > 0f && anchoredDraggableState.offset == 0f) {
                return Offset.Zero
            }

            if (available.y > 0 && anchoredDraggableState.offset >= 0) {
                // Below half of minOffset, the anchored state moves but nothing is reported
                // consumed, so the child still receives the whole delta.
                if (anchoredDraggableState.offset < minOffset / 2) {
                    anchoredDraggableState.dispatchRawDelta(available.y)
                    return Offset.Zero
                } else setOffset(newOffset)

                if (offset == maxOffset)
                    enablePullToRefresh()

                return Offset(
                    x = 0f,
                    y = anchoredDraggableState.dispatchRawDelta(available.y)
                )
            }
        }
        return Offset.Zero
    }

    private fun Float.isNegative() = this < 0

    /**
     * The offset is set first so that syncing moves the anchored state toward maxOffset.
     */
    fun reset() {
        setOffset(maxOffset)
        syncAnchorOffset()
        enablePullToRefresh()
    }

    /**
     * Sets the offset, this can be used to affect visual changes by setting values on this object.
     */
    private fun setOffset(offset: Float) {
        offsetAnim.floatValue = offset
    }

    /**
     * Moves the anchored state by the difference between [offset] and its own offset.
     */
    private fun syncAnchorOffset() {
        val delta = offset - anchoredDraggableState.offset
        anchoredDraggableState.dispatchRawDelta(delta)
    }
}
