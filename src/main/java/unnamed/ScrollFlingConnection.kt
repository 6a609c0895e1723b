/*
 * The enabled flag is read on each callback, so changing it applies at once; while it is false,
 * nothing is reported as consumed.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * Hands the scroll and fling left over by children to the handler while enabled.
 */
class ScrollFlingConnection(private val flingBehavior: ScrollHandler, var enabled: Boolean) : NestedScrollConnection {
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        return if (enabled) flingBehavior.scroll(available) else Offset.Zero
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        if (!enabled) return Velocity.Zero
        val consumed = flingBehavior.fling(available)
        // This reports available minus the handler's result as consumed, so an available value of
        // 1000 and a result of 300 reports 700.
        return available - consumed
    }
}
