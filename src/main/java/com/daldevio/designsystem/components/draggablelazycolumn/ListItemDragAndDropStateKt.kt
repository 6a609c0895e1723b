/*
 * Wires long-press drag gestures to a ListItemDragAndDropState, builds that state once per
 * LazyListState, and swaps list items by index. Callbacks reach the state in order: start, drags,
 * then end or cancel.
 */
package com.daldevio.designsystem.components.draggablelazycolumn

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Dragging starts only after a long press. End reports false and cancel reports true to
 * onDragInterrupted. Each change is consumed before its offset is passed on. With key Unit the
 * block never restarts, so it keeps the first state passed.
 */
fun Modifier.dragAndDropGestureHandler(
    listItemDragAndDropState: ListItemDragAndDropState,
): Modifier = pointerInput(Unit) {
    detectDragGesturesAfterLongPress(
        onDragStart = { offset ->
            listItemDragAndDropState.onDragStart(offset)
        },
        onDragEnd = {
            listItemDragAndDropState.onDragInterrupted(false)
        },
        onDragCancel = {
            listItemDragAndDropState.onDragInterrupted(true)
        },
        onDrag = { change, offset ->
            change.consume()
            listItemDragAndDropState.onDrag(offset)
        }
    )
}

@Composable
fun rememberDragDropListState(
    state: LazyListState = rememberLazyListState(),
    onMove: (Int, Int) -> Unit,
    onMoveFinished: ((Int, Int) -> Unit)? = null
): ListItemDragAndDropState {
    val scope = rememberCoroutineScope()
    // The state is rebuilt only when state changes. The onMove and onMoveFinished from that call
    // are kept.
    return remember(state) {
        ListItemDragAndDropState(
            state,
            onMove,
            onMoveFinished,
            scope
        )
    }
}

/**
 * Equal or out-of-range indices leave the list unchanged. For example, [a,b,c].swap(0,2) gives
 * [c,b,a], while swap(0,3) does nothing.
 */
fun <T> MutableList<T>.swap(currentIndex: Int, targetIndex: Int) {
    if (currentIndex == targetIndex)
        return
    if (currentIndex < 0 || currentIndex >= this.size)
        return
    if (targetIndex < 0 || targetIndex >= this.size)
        return
    val tmp = this[currentIndex]
    this[currentIndex] = this[targetIndex]
    this[targetIndex] = tmp
}
