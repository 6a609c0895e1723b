/*
 * Consumes every drag event and, once one drag step longer than 1 pixel has been seen, calls
 * onCloseDragDetected on each later such step.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.closeOnDragDetected(
    onCloseDragDetected: () -> Unit
): Modifier {
    // Set by the first qualifying step and never cleared, so later gestures on the same block fire
    // from their first such step.
    var prev = 0f
    return this.pointerInput(Unit) {
        detectDragGestures(
            onDrag = { change, dragAmount ->
                change.consume()
                val v = dragAmount.getDistance()
                if (v > 1f) {
                    if (prev > 0f) {
                        onCloseDragDetected()
                    }
                    prev = v
                }
            }
        )
    }
}
