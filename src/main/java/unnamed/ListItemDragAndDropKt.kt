/*
 * Connects long-press drag gestures on an element to a ListItemDragAndDropState, creating that
 * state once per LazyListState during composition. It also supplies a bounds-checked element swap
 * for reordering lists.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.dragAndDropModifier(
    listItemDragAndDropState: ListItemDragAndDropState
): Modifier {
    // Keying on Unit keeps the gesture detector running across recompositions, so it keeps calling
    // the state instance captured first, even if a different one is passed later.
    return pointerInput(Unit) {
        // onDragEnd gets true on cancel and false on normal end.
        detectDragGesturesAfterLongPress(
            onDragStart = { offset ->
                listItemDragAndDropState.onDragStart(offset)
            },
            onDragEnd = {
                listItemDragAndDropState.onDragEnd(false)
            },
            onDragCancel = {
                listItemDragAndDropState.onDragEnd(true)
            },
            onDrag = { change, offset ->
                change.consume()
                listItemDragAndDropState.onDrag(offset)
            }
        )
    }
}

@Composable
fun rememberDragDropListState(
    listState: LazyListState = rememberLazyListState(),
    onMove: (Int, Int) -> Unit,
    onMoveFinished: ((Int, Int) -> Unit)? = null
): ListItemDragAndDropState {
    val coroutineScope = rememberCoroutineScope()

    // The state is rebuilt only when listState changes, so onMove or onMoveFinished lambdas passed
    // on later recompositions are not picked up.
    return remember(listState) {
        ListItemDragAndDropState(
            lazyListState = listState,
            onMove = onMove,
            onMoveFinished = onMoveFinished,
            scope = coroutineScope
        )
    }
}

fun <T> MutableList<T>.swap(i1: Int, i2: Int) {
    // Equal or out-of-range indices leave the list unchanged, so swap(0, 5) on a three-element
    // list does nothing.
    if (i1 == i2 || i1 !in indices || i2 !in indices) return

    val tmp = this[i1]
    this[i1] = this[i2]
    this[i2] = tmp
}
