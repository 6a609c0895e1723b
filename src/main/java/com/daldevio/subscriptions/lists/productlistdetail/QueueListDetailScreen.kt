/*
 * Shows a queue of products as a list that can be reordered by dragging and trimmed by swiping or
 * tapping, with an empty state when there are no items. QueueListDetailScreen picks the branch
 * from the caller's items. The content keeps its own snapshot list of IdentifiableListItem
 * wrappers that the drag, swipe and remove paths change in place, and it reloads that list when
 * the caller's items differ. Drag steps only swap local entries, and the caller is told once
 * through onItemRepositioned when the drag finishes. Removal updates the local list first and then
 * calls onRemoveItem. Analytics go through onTrackEvent, where the caller supplies the screen
 * event and map and the code here builds the specific event.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeleteItemTapped
import com.daldevio.base.analytics.DragToReorderEvent
import com.daldevio.base.utility.IdentifiableListItem
import com.daldevio.baseui.utility.formatCurrency
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.designsystem.components.draggablelazycolumn.DraggableItem
import com.daldevio.designsystem.components.draggablelazycolumn.DraggableLazyColumn
import com.daldevio.designsystem.components.draggablelazycolumn.ListItemDragAndDropState
import com.daldevio.designsystem.components.draggablelazycolumn.rememberDragDropListState
import com.daldevio.designsystem.components.draggablelazycolumn.swap
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.AddFragranceButton
import com.daldevio.subscriptions.R
import unnamed.QueueItemCard

@Composable
fun QueueListDetailScreen(
    itemsUiState: ProductListItems,
    onItemRepositioned: (Int, Int, ProductDetailItem) -> Unit,
    onRemoveItem: (Int, ProductDetailItem) -> Unit,
    onAddFragranceClick: () -> Unit,
    isEditing: Boolean,
    modifier: Modifier = Modifier,
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    // Switching to the empty branch takes QueueListDetailContent out of composition and drops its
    // remembered local list, so items that come back later start from a fresh copy of itemList.
    if (itemsUiState.itemList.isNotEmpty())
        QueueListDetailContent(
            itemsUiState,
            onItemRepositioned,
            onRemoveItem,
            onAddFragranceClick,
            isEditing,
            modifier,
            onTrackEvent,
        )
    else {
        // The fixed padding is placed before the caller's modifier, so it sits outside anything
        // the caller adds, such as a background.
        QueueListDetailEmptyContent(
            onAddFragranceClick,
            Modifier.padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.padding32,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.paddingNormal
            ).then(modifier),
            onTrackEvent,
        )
    }
}

@Composable
fun QueueListDetailContent(
    itemsUiState: ProductListItems,
    onItemRepositioned: (Int, Int, ProductDetailItem) -> Unit,
    onRemoveItem: (Int, ProductDetailItem) -> Unit,
    onAddFragranceClick: () -> Unit,
    isEditing: Boolean,
    modifier: Modifier = Modifier,
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    // Copied once on first composition. Later changes to itemsUiState.itemList reach this list only
    // through the effect below, so drags and removals can change it locally without
    // waiting for the caller.
    val list = remember { mutableStateListOf(*itemsUiState.itemList.map { IdentifiableListItem(it) }.toTypedArray()) }

    // Reload the local list whenever the caller's items change
    LaunchedEffect(key1 = itemsUiState.itemList) {
        // Items that already match the local list leave it as it is. Other items throw away local
        // order and removals and reload from items.
        if (list.map { it.value } != itemsUiState.itemList) {
            list.clear()
            list.addAll(itemsUiState.itemList.map { IdentifiableListItem(it) })
        }
    }

    // Needs no keys because it captures only the remembered list. Each drag step mutates that list
    // so rows move live, and the caller hears nothing until the drag ends.
    val swap = remember { { from: Int, to: Int -> swapItems(list, from, to) } }

    // moveItem treats list[toIndex] as the dragged item. That holds only because the swaps given
    // as onMove have already carried it there before onMoveFinished runs. Keyed on both callbacks
    // so the drag state gets a lambda holding the latest ones.
    val move = remember(onTrackEvent, onItemRepositioned) {
        { from: Int, to: Int -> moveItem(list, onTrackEvent, onItemRepositioned, from, to) }
    }

    val state = rememberDragDropListState(
        onMove = swap,
        onMoveFinished = move,
    )
    // Remembered without keys, so the lambda stays the same while it reads the latest
    // onTrackEvent and onRemoveItem.
    val currentOnTrackEvent by rememberUpdatedState(onTrackEvent)
    val currentOnRemoveItem by rememberUpdatedState(onRemoveItem)
    // The lambda must keep one identity because the per-row onDismiss in populateLazyList is
    // remembered only by index and item. A new remove would not reach rows that were already
    // composed.
    val remove = remember {
        { index: Int, item: ProductDetailItem ->
            removeItem(
                list,
                currentOnTrackEvent,
                currentOnRemoveItem,
                index,
                item,
            )
        }
    }


    // The header sits above the list, and the list takes the leftover height through weight(1f).
    Column(
        modifier = Modifier
            .background(PuraTheme.colors.background)
            .fillMaxSize()
            .then(modifier)
    ) {
        // Outside edit mode the header holds a description and the add button. In edit mode it
        // holds delete instructions. The same flag is passed on as isRemovable for every card.
        if (!isEditing) {
            val description = stringResource(R.string.queue_list_detail_description)
            Text(
                text = description,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .heightIn(
                        max = dimensionResource(R.dimen.queue_list_detail_description_max_height)
                    )
                    .wrapContentHeight()
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding20))
            val addFragrance = stringResource(R.string.queue_list_detail_add_fragrance)
            // The click lambda is rebuilt only when the label or either callback changes. The
            // label doubles as the name recorded in the tap event.
            val onAdd = remember(addFragrance, onTrackEvent, onAddFragranceClick) {
                {
                    trackAddFragranceClick(
                        onTrackEvent,
                        onAddFragranceClick,
                        addFragrance,
                    )
                }
            }
            AddFragranceButton.Content(
                buttonText = addFragrance,
                onClick = onAdd,
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        } else {
            val deleteText = stringResource(R.string.product_list_detail_delete_fragrances)
            Text(
                text = deleteText,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        }
        // The list scrolls inside the space left below the header. The spacing and padding here
        // are the only gaps between cards.
        DraggableLazyColumn(
            state = state,
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(
                top = PuraTheme.globalDimens.paddingSmall,
                bottom = PuraTheme.globalDimens.paddingLarge
            ),
            verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
        ) {
            populateLazyList(
                list = list,
                state = state,
                onRemoveItem = remove,
                isEditing = isEditing
            )
        }
    }
}

/**
 * Centers the empty-state texts and the add button. The second text reuses the non-empty
 * description string in a charcoal color.
 */
@Composable
fun QueueListDetailEmptyContent(
    onAddFragranceClick: () -> Unit,
    modifier: Modifier = Modifier,
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(R.string.queue_list_detail_empty_description),
            style = PuraTheme.typography.body
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        val descriptionText = stringResource(R.string.queue_list_detail_description)
        Text(
            descriptionText,
            style = PuraTheme.typography.body.copy(color = colorResource(R.color.grey_charcoal)),
            textAlign = TextAlign.Center,
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
        val addFragrance = stringResource(R.string.queue_list_detail_add_fragrance)
        // Same pattern as the non-empty button, but it goes through trackEmptyAddFragranceClick.
        val onAdd = remember(addFragrance, onTrackEvent, onAddFragranceClick) {
            { trackEmptyAddFragranceClick(onTrackEvent, onAddFragranceClick, addFragrance) }
        }
        AddFragranceButton.Content(
            buttonText = addFragrance,
            onClick = onAdd,
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
    }
}

/**
 * Delegates to the design system swap extension. No bounds check happens here, so the indices come
 * straight from the drag state.
 */
private fun swapItems(
    list: MutableList<IdentifiableListItem<ProductDetailItem>>,
    from: Int,
    to: Int,
) = list.swap(from, to)

/**
 * fromIndex is where the drag began and toIndex is where it ended. For example, dragging the first
 * of three items to the bottom swaps 0↔1 and then 1↔2, and getOrNull(2) returns the dragged item.
 * The event then records oldPosition 0 and newPosition 2, and onItemRepositioned(0, 2, item)
 * follows. An out-of-range toIndex sends no event and no callback.
 */
private fun moveItem(
    list: List<IdentifiableListItem<ProductDetailItem>>,
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)?,
    onItemRepositioned: (Int, Int, ProductDetailItem) -> Unit,
    fromIndex: Int,
    toIndex: Int,
) {
    // Ids that do not parse as integers are sent as -1, so productId "abc" becomes -1 instead of
    // throwing.
    list.getOrNull(toIndex)?.let { item ->
        onTrackEvent?.invoke { screenEvent, _ ->
            DragToReorderEvent(
                source = screenEvent,
                productId = item.value.productId.toIntOrNull() ?: -1,
                productVariantId = item.value.variantId.toIntOrNull() ?: -1,
                oldPosition = fromIndex,
                newPosition = toIndex,
            )
        }
        onItemRepositioned(fromIndex, toIndex, item.value)
    }
}

/**
 * Only an index inside list.indices does anything. With three items, index 3 is ignored, with no
 * event and no callback. The event is built before the mutation. The local removeAt runs before
 * onRemoveItem so the row disappears without waiting for the caller.
 */
private fun removeItem(
    list: MutableList<IdentifiableListItem<ProductDetailItem>>,
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)?,
    onRemoveItem: (Int, ProductDetailItem) -> Unit,
    index: Int,
    item: ProductDetailItem,
) {
    if (index in list.indices) {
        onTrackEvent?.invoke { screenEvent, _ ->
            DeleteItemTapped(
                source = screenEvent,
                productId = item.productId.toIntOrNull() ?: -1,
                productVariantId = item.variantId.toIntOrNull() ?: -1,
            )
        }
        list.removeAt(index)
        onRemoveItem(index, item)
    }
}

private fun trackAddFragranceClick(
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)?,
    onAddFragranceClick: () -> Unit,
    screenName: String,
) {
    // The caller-supplied map is passed through unchanged, and the button label takes the
    // screenName slot. Tracking runs before the click handler.
    onTrackEvent?.invoke { screenEvent, map ->
        DefaultButtonTappedEvent(screenEvent, screenName, map)
    }
    onAddFragranceClick()
}

private fun trackEmptyAddFragranceClick(
    onTrackEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)?,
    onAddFragranceClick: () -> Unit,
    screenName: String,
) {
    // Same steps as trackAddFragranceClick, run from the empty-state button.
    onTrackEvent?.invoke { screenEvent, map ->
        DefaultButtonTappedEvent(screenEvent, screenName, map)
    }
    onAddFragranceClick()
}

/**
 * Each row is keyed by uniqueId, so its swipe state and remembered lambdas follow the item when it
 * is reordered instead of staying at a position.
 */
private fun LazyListScope.populateLazyList(
    list: List<IdentifiableListItem<ProductDetailItem>>,
    state: ListItemDragAndDropState,
    onRemoveItem: (Int, ProductDetailItem) -> Unit,
    isEditing: Boolean,
) {
    itemsIndexed(
        items = list,
        key = { _, item -> item.uniqueId },
    ) { index, item ->
        DraggableItem(state, index, Modifier) { isDragging ->
            val onDismiss = remember(index, item) {
                { dismissValue: SwipeToDismissBoxValue ->
                    when (dismissValue) {
                        // Returning true accepts the swipe and removes the item through the shared
                        // remove path.
                        SwipeToDismissBoxValue.EndToStart -> {
                            onRemoveItem(index, item.value)
                            true
                        }

                        // Rejecting these values makes the box settle back. StartToEnd is also
                        // switched off through enableDismissFromStartToEnd.
                        SwipeToDismissBoxValue.StartToEnd -> false
                        SwipeToDismissBoxValue.Settled -> false
                    }
                }
            }

            val swipeState = rememberSwipeToDismissBoxState(
                confirmValueChange = onDismiss
            )

            SwipeToDismissBox(
                state = swipeState,
                backgroundContent = {
                    val scale by animateFloatAsState(
                        if (swipeState.targetValue == SwipeToDismissBoxValue.Settled) 0.75f else 1f,
                        label = "icon scale",
                    )
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(colorResource(R.color.system_error_dark))
                            .padding(
                                horizontal = dimensionResource(R.dimen.queue_list_item_delete_icon_horizontal_padding),
                            ),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_delete_24),
                            contentDescription = stringResource(R.string.cd_queue_list_item_remove_btn),
                            tint = colorResource(R.color.white),
                            modifier = Modifier.scale(scale),
                        )
                    }
                },
                modifier = Modifier.alpha(if (isDragging) 0.75f else 1f),
                enableDismissFromEndToStart = !isDragging,
                enableDismissFromStartToEnd = false,
            ) {
                val title = item.value.title
                // compareAtPrice is null when the item has no compare price, and shipDate is null
                // when queueData is missing. Both reach the card as null.
                val price = item.value.price.amount.formatCurrency()
                val compareAtPrice =
                    item.value.compareAtPrice?.amount?.formatCurrency()
                val shipDate = item.value.queueData?.projectedShipDate

                // A tap from the card goes through the same removal path as a swipe, with the same
                // index check and event.
                val onClick = remember(index, item) { { onRemoveItem(index, item.value) } }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(PuraTheme.colors.background)
                        .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                    contentAlignment = Alignment.TopStart
                ) {
                    QueueItemCard.Content(
                        title,
                        price,
                        compareAtPrice,
                        shipDate,
                        item.value.largeImgUrl,
                        onClick,
                        isRemovable = isEditing,
                    )
                }
            }
        }
    }
}
