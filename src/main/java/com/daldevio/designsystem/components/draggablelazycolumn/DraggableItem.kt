package com.daldevio.designsystem.components.draggablelazycolumn

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex

/**
 * Wraps each draggable item.
 *
 * Applies the translation along the y-axis for the dragged item. Other items animate their placement in
 * the list using [LazyItemScope.animateItem]. The [content] receives a boolean flag [isDragging]
 * that indicates whether the item is being dragged or not.
 *
 * Dragged items get a higher z-index, causing them to appear above the other items.
 */
@Composable
fun LazyItemScope.DraggableItem(
    dragDropState: ListItemDragAndDropState,
    index: Int,
    modifier: Modifier,
    content: @Composable ColumnScope.(isDragging: Boolean) -> Unit,
) {
    // One flag drives both the modifier choice and content, so the two always agree.
    val dragging = dragDropState.isDragged(index)

    // The dragged item skips animateItem so placement animation doesn't fight the drag offset;
    // zIndex 2 draws it above siblings.
    val animateItemModifier =
        if (dragging) {
            Modifier
                .zIndex(2f)
                .graphicsLayer { applyDraggedOffset(state = dragDropState, graphicsLayerScope = this) }
        }
        else Modifier.animateItem(
            placementSpec =
                tween(
                    durationMillis = 150,
                    easing = FastOutLinearInEasing,
                ),
        )

    Column(modifier = modifier.then(animateItemModifier)) { content(dragging) }
}

private fun applyDraggedOffset(
    state: ListItemDragAndDropState,
    graphicsLayerScope: GraphicsLayerScope,
) {
    graphicsLayerScope.translationY = state.draggedItemYOffset
}
