/*
 * Tracks one drag-and-drop reorder in a LazyColumn whose first item is the empty placeholder added
 * by DraggableLazyColumn, so stored indices are list indices and callbacks receive them minus one.
 * onDragStart picks the touched item, scrolling it fully into view first if needed. onDrag
 * accumulates finger travel, swaps past overlapped neighbours through onMove and auto-scrolls at
 * the edges. onDragInterrupted reports through onSettled and clears all Compose state.
 */
package com.daldevio.designsystem.components.draggablelazycolumn

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ListItemDragAndDropState internal constructor(
    val lazyListState: LazyListState,
    private val onMove: (from: Int, to: Int) -> Unit,
    private val onSettled: ((from: Int, to: Int) -> Unit)?,
    private val scope: CoroutineScope,
) {
    /**
     * Holds the running auto-scroll so a new one can be skipped or the old one cancelled.
     */
    private val overscrollJob = mutableStateOf<Job?>(null)

    /**
     * Layout snapshot taken when the drag starts; its offset is not updated as the item moves or
     * the list scrolls.
     */
    private val draggedItem: LazyListItemInfo?
        get() = draggedItemState.value
    private val draggedItemState = mutableStateOf<LazyListItemInfo?>(null)

    /**
     * Shift to draw the dragged item at, relative to its current slot: start offset 200, dragged
     * 150, now in a slot at 300 gives 50; 0 when that slot is not visible.
     */
    val draggedItemYOffset: Float
        get() {
            val layoutInfo = draggedIndex?.let { lazyListState.visibleItemAt(it) }
                ?: return 0f
            return (draggedItem?.offset ?: 0) + dragOffset - layoutInfo.offset
        }

    private fun endOffset(item: LazyListItemInfo) = item.offset + item.size

    private fun draggedLayoutItem() = draggedIndex?.let { lazyListState.visibleItemAt(it) }

    private val dragOffset get() = dragOffsetState.value
    private val dragOffsetState = mutableStateOf(0f)

    /**
     * Current list index of the dragged item, updated after each onMove, while pendingIndex keeps
     * the index where the drag began.
     */
    private val draggedIndex get() = draggedIndexState.value
    private val draggedIndexState = mutableStateOf<Int?>(null)

    private val pendingIndex
        get() = pendingIndexState.value
    private val pendingIndexState = mutableStateOf<Int?>(null)

    private fun draggedItemBounds() = draggedItem?.let { it.offset to endOffset(it) }

    /**
     * Maps a list index to visible layout info by its distance from the first visible item,
     * assuming visible items are contiguous; null outside that range, and first() throws when
     * nothing is visible.
     */
    private fun LazyListState.visibleItemAt(absoluteIndex: Int): LazyListItemInfo? {
        val visibleItems = layoutInfo.visibleItemsInfo
        val firstVisibleItemAbsoluteIndex = visibleItems.first().index
        val relativeIndex = absoluteIndex - firstVisibleItemAbsoluteIndex
        return visibleItems.elementAtOrNull(relativeIndex)
    }

    /**
     * Takes a content index without the placeholder, so content index 2 matches draggedIndex 3.
     */
    fun isDragged(itemIndex: Int): Boolean {
        return draggedIndex?.let { it == itemIndex + 1 } ?: false
    }

    /**
     * Start is the snapshot offset plus finger travel; the length comes from the item now in the
     * dragged slot.
     */
    private fun itemRange(offset: Float) =
        (offset + dragOffset)
            .let { startOffset ->
                startOffset to startOffset + (draggedLayoutItem()?.size ?: 0)
            }

    private fun overscrollAmount(): Float {
        val draggedItem = draggedItem ?: return 0f
        val (startOffset, endOffset) = itemRange(draggedItem.offset.toFloat())
        val viewportEnd = endOffset - lazyListState.layoutInfo.viewportEndOffset
        val viewportStart = startOffset - lazyListState.layoutInfo.viewportStartOffset
        return when {
            // Dragging down past the bottom scrolls by the overflow plus half the item: end 1040,
            // viewport end 1000, size 100 gives 90; dragging up mirrors this with a negative
            // value.
            dragOffset > 0 && viewportEnd > 0 -> viewportEnd + draggedItem.size / 2
            dragOffset < 0 && viewportStart < 0 -> viewportStart - draggedItem.size / 2
            else -> 0f
        }
    }

    private fun overscrollFor(
        targetItem: LazyListItemInfo,
        layoutInfo: LazyListLayoutInfo,
    ): Float {
        val viewportEnd = layoutInfo.viewportEndOffset
        return when {
            // An item clipped at the top scrolls by 1.5 times its negative offset, so -40 gives
            // -60; one clipped at the bottom scrolls exactly by its overflow.
            targetItem.offset < 0 -> targetItem.offset * 1.5f
            endOffset(targetItem) > viewportEnd ->
                (endOffset(targetItem) - viewportEnd).toFloat()
            else -> 0f
        }
    }

    private fun handleInitialOverscroll(
        overscroll: Float,
        targetItem: LazyListItemInfo,
        layoutInfo: LazyListLayoutInfo,
    ) {
        // Replaces any earlier scroll, then waits out the 150 ms scroll plus another 150 ms before
        // marking the drag as started.
        overscrollJob.value?.cancel()
        overscrollJob.value = scope.launch {
            lazyListState.animateScrollBy(
                value = overscroll,
                animationSpec = tween(durationMillis = 150, easing = FastOutLinearInEasing)
            )
            delay(150L)
            pendingIndexState.value = targetItem.index
            draggedIndexState.value = pendingIndex
            draggedItemState.value = targetItem
            // targetItem still carries its pre-scroll offset, so the drag offset cancels it:
            // offset -40 gives 40, putting the item's start at 0, or its end at the viewport end
            // after a downward scroll. Travel received meanwhile is overwritten.
            dragOffsetState.value = when {
                overscroll < 0 -> -targetItem.offset.toFloat()
                else -> (layoutInfo.viewportEndOffset - endOffset(targetItem)).toFloat()
            }
        }
    }

    private fun handleOverscrollJob() {
        // Lets a running scroll finish instead of stacking another; once no overscroll remains,
        // the running job is cancelled.
        if (overscrollJob.value?.isActive == true) return
        val overscrollOffset = overscrollAmount()
        when {
            overscrollOffset != 0f -> {
                overscrollJob.value = scope.launch {
                    lazyListState.animateScrollBy(
                        overscrollOffset,
                        animationSpec = tween(easing = FastOutLinearInEasing)
                    )
                }
            }
            else -> {
                overscrollJob.value?.cancel()
            }
        }
    }

    fun onDrag(offset: Offset) {
        dragOffsetState.value += offset.y

        val draggedItem = draggedItemBounds() ?: return
        val draggedLayoutItem = draggedLayoutItem()
        // Swapping needs the dragged slot on screen; the edge auto-scroll below still runs without
        // it.
        if (draggedLayoutItem != null) {
            val startOffset = draggedItem.first + dragOffset
            val endOffset = draggedItem.second + dragOffset
            val container = draggedLayoutItem.offset
            // Positive when the shifted start lies below the current slot, meaning the item is
            // moving down.
            val distanceFromStart = startOffset - container

            // 현재 보이는 아이템들 중 드래그 중인 아이템의 위치와 현재 겹치는 아이템의 목록을 구함.
            val possibleMoves = lazyListState.layoutInfo.visibleItemsInfo
                .filter { item ->
                    endOffset(item) >= startOffset
                        && item.offset <= endOffset
                        && draggedLayoutItem.index != item.index
                        && item.index != 0 /* 0번째는 더미 아이템 */
                }
            // 겹치는 아이템 목록 중 드래그 방향으로 넘어선 첫 번째 아이템을 찾음.
            possibleMoves.firstOrNull {
                // Moving down, the target is the first overlapped item whose end the dragged end
                // has passed; moving up, the first whose start the dragged start is above.
                if (distanceFromStart > 0) endOffset > endOffset(it) else startOffset < it.offset
            }?.let {
                // 드래그되는 아이템과 위치가 바뀔 아이템을 찾은 경우
                draggedIndex?.let { currentIdx ->
                    onMove(currentIdx - 1, it.index - 1)
                    // Only the index follows the swap; draggedItem and dragOffset keep their
                    // drag-start values and draggedItemYOffset absorbs the new slot position.
                    draggedIndexState.value = it.index
                }
            }
        }
        handleOverscrollJob()
    }

    fun onDragInterrupted(cancelled: Boolean) {
        // A cancelled drag clears state without onSettled; otherwise onSettled receives the start
        // and final content positions.
        if (draggedIndex != null && pendingIndex != null && !cancelled) {
            onSettled?.invoke(pendingIndex!! - 1, draggedIndex!! - 1)
        }
        dragOffsetState.value = 0f
        draggedIndexState.value = null
        pendingIndexState.value = null
        draggedItemState.value = null
        overscrollJob.value?.cancel()
    }

    fun onDragStart(offset: Offset) {
        val layoutInfo = lazyListState.layoutInfo
        val startOffset = offset.y.toInt()
        // The y value is compared with viewport item offsets; the placeholder is skipped, and
        // inclusive ranges send a shared boundary to the earlier item.
        layoutInfo.visibleItemsInfo
            .firstOrNull { item -> item.index != 0 && startOffset in item.offset..endOffset(item) }
            ?.also { item ->
                val overscroll = overscrollFor(item, lazyListState.layoutInfo)
                // A fully visible item starts the drag at once; a clipped one is scrolled into
                // view first.
                when {
                    overscroll == 0f -> {
                        pendingIndexState.value = item.index
                        draggedIndexState.value = pendingIndex
                        draggedItemState.value = item
                    }
                    else /* overscroll != 0f */ ->
                        handleInitialOverscroll(overscroll, item, layoutInfo)
                }
            }
    }
}
