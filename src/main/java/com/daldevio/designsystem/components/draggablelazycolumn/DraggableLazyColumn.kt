package com.daldevio.designsystem.components.draggablelazycolumn

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * LazyColumn that supports drag-and-drop reordering.
 *
 * @param state drag-and-drop state
 * @param modifier modifier for the container
 * @param contentPadding padding around the whole content
 * @param reverseLayout whether the list is reversed along the primary axis
 * @param verticalArrangement arrangement of the items
 * @param horizontalAlignment alignment of the items' content on the horizontal axis
 * @param flingBehavior fling behavior
 * @param userScrollEnabled whether user scrolling is enabled
 * @param dragEnabled Whether drag support is enabled
 */
@Composable
fun DraggableLazyColumn(
    state: ListItemDragAndDropState,
    modifier: Modifier = Modifier,
    dragEnabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    verticalArrangement: Arrangement.Vertical = if (!reverseLayout) Arrangement.Top else Arrangement.Bottom,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    flingBehavior: FlingBehavior = ScrollableDefaults.flingBehavior(),
    userScrollEnabled: Boolean = true,
    content: LazyListScope.() -> Unit,
) {
    // The gesture handler is attached only when dragEnabled is true. The LazyColumn shares
    // state.lazyListState, so the drag state reads the same layout info the list renders with.
    LazyColumn(
        modifier = if (dragEnabled) modifier.dragAndDropGestureHandler(state) else modifier,
        state = state.lazyListState,
        contentPadding = contentPadding,
        reverseLayout = reverseLayout,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = horizontalAlignment,
        flingBehavior = flingBehavior,
        userScrollEnabled = userScrollEnabled,
    ) {
        lazyColumnContent(content)
    }
}

private fun LazyListScope.lazyColumnContent(
    content: LazyListScope.() -> Unit,
) {
    // This empty item sits at absolute index 0 ahead of all content. Drag state filters it out of
    // swaps and subtracts 1 from indices before calling back, so callers see content indices.
    item {} // Dummy item
    content()
}
