package unnamed

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.util.fastAll

// Waits for an event with the secondary button pressed in which every change went down.
internal suspend fun AwaitPointerEventScope.awaitFirstSuccess(): PointerInputChange {
    var event: PointerEvent
    // Events without the secondary button, or where not every change went down, are skipped
    // unconsumed. The loop ends only by returning or by the gesture scope being cancelled.
    while (true) {
        event = awaitPointerEvent()
        if (event.buttons.isSecondaryPressed) {
            if (event.changes.fastAll { it.changedToDown() })
                // Only the first change is returned, even when several pointers went down
                // together.
                return event.changes[0]
        }
    }
}

internal fun Modifier.observeInModifier(
    state: ContextMenuState,
): Modifier = pointerInput(observeKey) {
    collectAndNotify(TimestampEmitter(state))
}

// For each gesture, consumes the matching down and its up and reports the change's position.
internal suspend fun PointerInputScope.collectAndNotify(onEvent: (Offset) -> Unit) {
    awaitEachGesture {
        val change = awaitFirstSuccess()
        // Consumes the down so other pointer handlers see it as handled.
        change.consume()
        onEvent(change.position)
        // Also consumes the matching up. This is null on cancellation, which leaves nothing to
        // consume.
        waitForUpOrCancellation()?.consume()
    }
}
