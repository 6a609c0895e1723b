/*
 * Tracks a drag-to-reorder gesture over a lazy list held in a LazyListState. onDragStart picks the
 * visible item under the pointer, or first scrolls a partly hidden one into view. onDrag adds up
 * the vertical movement, swaps with overlapped neighbours through onMove and starts edge
 * auto-scroll. onDragEnd reports the start and final indices to onMoveFinished and clears
 * everything. The fields are Compose state, so readers such as draggedItemDisplacement see each
 * change, and indices passed to callbacks are list indices minus one.
 */
package unnamed

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ListItemDragAndDropState(
    val lazyListState: LazyListState,
    private val onMove: (Int, Int) -> Unit,
    private val onMoveFinished: ((Int, Int) -> Unit)?,
    private val scope: CoroutineScope
) {

    /**
     * Index of the slot the dragged item occupies now; it changes with every swap.
     */
    private var draggedIndex: Int? by mutableStateOf(null)
    /**
     * Index where the drag began; it stays fixed until onDragEnd.
     */
    private var targetIndex by mutableStateOf<Int?>(null)
    /**
     * Layout snapshot of the dragged item taken at drag start; its offset is the origin that
     * dragOffset is added to.
     */
    private var draggedItemInfo by mutableStateOf<LazyListItemInfo?>(null)
    private var dragOffset by mutableStateOf(0f)
    /**
     * The single running auto-scroll or alignment animation, if any.
     */
    private var scrollJob by mutableStateOf<Job?>(null)

    /**
     * Top and bottom from the start snapshot, in viewport pixels; later scrolling does not update
     * them.
     */
    private fun getDraggedItemBounds() : Pair<Int, Int>? {
        return draggedItemInfo?.let {
            Pair(it.offset,it.offset + it.size)
        }
    }

    /**
     * Shifts the top by the accumulated drag, and takes the bottom from the height of the item now
     * at draggedIndex, or 0 if that item is not visible.
     */
    private fun LazyListItemInfo.bounds(): Pair<Float,Float> {
        return offset + dragOffset to offset + (findDraggedItem()?.size ?: 0) + dragOffset
    }

    /**
     * Start overhang is multiplied by 1.5 to scroll a little further, e.g. offset -20 gives -30.
     * End overhang is the amount past viewportEndOffset, and a fully visible item gives 0.
     */
    private fun LazyListItemInfo.overscrollDistance(layoutInfo: LazyListLayoutInfo): Float {
       return when {
            offset < 0 -> {
                offset * 1.5f
            }
            offset + size > layoutInfo.viewportEndOffset -> {
                offset + size - layoutInfo.viewportEndOffset.toFloat()
            }
            else -> {
                0f
            }
        }
    }

    private fun findItemInfo(state: LazyListState, index: Int): LazyListItemInfo? {
        val visibleItems = state.layoutInfo.visibleItemsInfo
        // Visible items are contiguous, so the position is index minus the first visible index,
        // e.g. index 7 with first visible 4 reads position 3. Indices outside the window give
        // null.
        return visibleItems.getOrNull(index = index - visibleItems.first().index)
    }

    private fun findDraggedItem(): LazyListItemInfo? {
        return draggedIndex?.let {  findItemInfo(lazyListState,index = it) }
    }

    // Distance between where the dragged item is drawn and the visible item now at the dragged index
    val draggedItemDisplacement: Float
        get() = draggedIndex?.let { findItemInfo(lazyListState, index = it) }?.let { item ->
            (draggedItemInfo?.offset ?: 0f).toFloat() + dragOffset - item.offset
        } ?: 0f

    /**
     * Overhang past the edge being dragged toward, pushed further by half the item height, e.g. a
     * 40 px overhang with a 100 px item gives 90. Down drags only react at the end edge and up
     * drags only at the start edge.
     */
    private fun autoScrollDelta(): Float {
        return draggedItemInfo?.let { draggedItem ->
            val (draggedTop, draggedBottom) = draggedItem.bounds()
            var delta = 0f
            val startOffset = draggedTop - lazyListState.layoutInfo.viewportStartOffset
            val endOffset = draggedBottom - lazyListState.layoutInfo.viewportEndOffset
            delta = if (dragOffset > 0 && endOffset > 0) {
                endOffset + draggedItem.size / 2
            } else if (dragOffset < 0 && startOffset < 0) {
                startOffset - draggedItem.size / 2
            } else {
                0f
            }
            delta
        } ?: 0f
    }

    /**
     * True only for the item directly before the dragged one; false when nothing is dragged.
     */
    fun isAboveDraggedItem(index: Int): Boolean {
        return index + 1 == draggedIndex
    }

    /**
     * Does nothing while a scroll job is active, so repeated onDrag calls never stack animations.
     */
    private fun settleDrag(){
        if (scrollJob?.isActive != true) {
            val delta = autoScrollDelta()
            if (delta == 0f) {
                scrollJob?.cancel()
            } else {
                scrollJob = scope.launch {
                    lazyListState.animateScrollBy(delta, tween(easing = FastOutLinearInEasing))
                }
            }
        }
    }

    /**
     * Item bounds are inclusive at both ends, so a y on a shared edge picks the earlier item.
     */
    fun onDragStart(offset: Offset) {
        val layoutInfo = lazyListState.layoutInfo
        layoutInfo.visibleItemsInfo.firstOrNull { item ->
            offset.y.toInt() in item.offset..(item.offset + item.size)
        }?.apply {
            val overscrollDistance = overscrollDistance(layoutInfo = layoutInfo)
            if ( overscrollDistance == 0f) {
                targetIndex = index
                draggedIndex = index
                draggedItemInfo = this
            } else {
                animateToItem(overscrollDistance,this,layoutInfo)
            }
        }
    }

    fun onDrag(offset: Offset) {
        dragOffset += offset.y
        // Returns here when no drag is active, for example while animateToItem is still scrolling.
        val (draggedItemTop, draggedItemBottom) = getDraggedItemBounds() ?: return
        findDraggedItem()?.let { draggedItem ->
            val top = draggedItemTop + dragOffset
            val bottom = draggedItemBottom + dragOffset
            // Positive when the item is drawn below its current slot, meaning the finger is moving
            // down.
            val startOffset = top - draggedItem.offset
            // Candidates overlap the drawn span, are not the dragged item and are never item 0.
            // Moving down, the first whose bottom has been passed wins; moving up, the first whose
            // top lies below the drawn top wins.
            val targetItemInfo = lazyListState.layoutInfo.visibleItemsInfo.filter {
                !(top > it.offset + it.size || bottom < it.offset ) &&
                        draggedItem.index != it.index && it.index !=0
            }.find {
                if (startOffset > 0) {
                    (bottom > it.offset + it.size)
                } else {
                    top < it.offset
                }
            }
            if (targetItemInfo != null && draggedIndex != null) {
                // Item 0 is never a target, so indices passed on are shifted down by one
                onMove(draggedIndex!! -1,targetItemInfo.index - 1)
                // dragOffset keeps being measured from the start snapshot, so the drawn position
                // does not jump after the swap.
                draggedIndex = targetItemInfo.index
            }
        }
        settleDrag()
    }

    /**
     * A cancelled drag skips onMoveFinished but still clears state and stops scrolling. Swaps
     * already sent through onMove are not undone.
     */
    fun onDragEnd(cancelled: Boolean = false) {
        if (draggedIndex != null && targetIndex != null && !cancelled) {
            onMoveFinished?.invoke(targetIndex!!-1,draggedIndex!!-1)
        }
        dragOffset = 0f
        draggedIndex = null
        targetIndex = null
        draggedItemInfo = null
        scrollJob?.cancel()
    }

    /**
     * Replaces any running scroll. After a 150 ms scroll and a further 150 ms wait, the drag
     * begins on the item.
     */
    private fun animateToItem(
        overscrollDistance: Float,
        item: LazyListItemInfo,
        layoutInfo: LazyListLayoutInfo,
    ) {
        scrollJob?.cancel()
        scrollJob = scope.launch {
            lazyListState.animateScrollBy(
                value = overscrollDistance,
                animationSpec = tween(
                    durationMillis = 150,
                    easing = FastOutLinearInEasing,
                )
            )
            delay(150)
            targetIndex = item.index
            draggedIndex = targetIndex
            draggedItemInfo = item
            // The offset is chosen so that the snapshot lands on the edge it was scrolled to, e.g.
            // offset -40 gives dragOffset 40 and a drawn top of 0.
            dragOffset = if (overscrollDistance < 0f) { // overscrolled towards start
                -item.offset.toFloat()
            } else { // overscrolled towards end
                (layoutInfo.viewportEndOffset - (item.offset + item.size)).toFloat()
            }
        }
    }
}
