/*
 * Acts as a layout callback that scrolls scrollState once, to an offset derived from the measured
 * coordinates; flagState records that this happened, and the scroll runs in scope because scrollTo
 * suspends.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CenterScrollOnLayout(
    private val scope: CoroutineScope,
    private val flagState: MutableState<Boolean>,
    private val scrollState: ScrollState
) : (LayoutCoordinates) -> Unit {
    override fun invoke(layoutCoords: LayoutCoordinates) {
        // Scrolls only on the first layout pass
        if (!isFlagSet(flagState)) {
            // The flag is set before launching, so layout passes that arrive while the scroll is
            // still running also skip.
            setVisibilityFlag(flagState, true)
            scope.launch {
                scrollState.scrollTo(getCenteredOffset(layoutCoords))
            }
        }
    }
}
