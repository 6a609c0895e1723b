package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.MultipleScreenSizePreview

import kotlin.math.abs

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

import com.daldevio.base.R

/**
 * A generic, vertically scrolling selection wheel component.
 *
 * Features:
 * - Snaps to the center of items.
 * - Highlights the centered item with a background.
 * - Fades items based on distance from the center using the provided [falloff] ratio and [minAlpha].
 * - Uses [rememberSnapFlingBehavior] for a smooth snapping fling gesture.
 * - Allows custom item rendering via the lambda parameter.
 * - Efficiently updates item view based on scrolling state changes.
 *
 * @param T The type of items in the list.
 * @param items The list of items to display.
 * @param selectedItem The currently selected item. Used for initial position and state comparison.
 * @param onItemSelected Callback invoked when the centered item stops changing *after* a user scroll settles.
 * @param component The composable lambda to render each item. Receives the item and its calculated alpha.
 * @param modifier Modifier for the root Box container.
 * @param falloff The transparency falloff ratio per item distance from the center (expected 0.0-1.0).
 * @param minAlpha The minimum alpha (opacity) for items farthest from the center (expected 0.0-1.0).
 * @param itemHeight The approximate expected height of each item, used for padding calculations. Adjust if needed.
 */
@Composable
fun <T> SelectionWheel(
    items: List<T>,
    selectedItem: T,
    onItemSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
    falloff: Float = 0.4f, // Example: 0.4f means item at index +/- 1 has 0.6 alpha, +/- 2 has 0.2 alpha
    minAlpha: Float = 0.2f,
    itemHeight: Dp = 40.dp, // Estimate, adjust if item height varies significantly
    component: @Composable (item: T, alpha: Float) -> Unit
) {
    // Delegates directly, with the caller's component doing all item rendering.
    SelectionWheelComponent(
        items, selectedItem, onItemSelected, component, modifier, falloff, minAlpha, itemHeight
    )
}

/**
 * A generic, vertically scrolling selection wheel component.
 *
 * Features:
 * - Snaps to the center of items.
 * - Highlights the centered item with a background.
 * - Fades items based on distance from the center using the provided [falloff] ratio and [minAlpha].
 * - Uses [rememberSnapFlingBehavior] for a smooth snapping fling gesture.
 * - Efficiently updates item view based on scrolling state changes.
 *
 * @param T The type of items in the list.
 * @param items The list of items to display.
 * @param selectedItem The currently selected item. Used for initial position and state comparison.
 * @param onItemSelected Callback invoked when the centered item stops changing *after* a user scroll settles.
 * @param itemLabel Extracts the label displayed for each item.
 * @param itemValue Extracts the value displayed for each item.
 * @param modifier Modifier for the root Box container.
 * @param falloff The transparency falloff ratio per item distance from the center (expected 0.0-1.0).
 * @param minAlpha The minimum alpha (opacity) for items farthest from the center (expected 0.0-1.0).
 * @param itemHeight The approximate expected height of each item, used for padding calculations. Adjust if needed.
 */
@Composable
fun <T> SelectionWheel(
    items: List<T>,
    selectedItem: T,
    onItemSelected: (T) -> Unit,
    itemLabel: (T) -> String,
    itemValue: (T) -> String,
    modifier: Modifier = Modifier,
    falloff: Float = 0.4f, // Example: 0.4f means item at index +/- 1 has 0.6 alpha, +/- 2 has 0.2 alpha
    minAlpha: Float = 0.2f,
    itemHeight: Dp = 40.dp, // Estimate, adjust if item height varies significantly
) {
    // Label and value each take half the row width and are cut to one line with an ellipsis.
    SelectionWheelComponent(
        items = items,
        selectedItem = selectedItem,
        onItemSelected = onItemSelected,
        component = { item, alpha ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = itemHeight),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = itemLabel(item),
                    modifier = Modifier
                        .weight(weight = 1f)
                        .alpha(alpha)
                        .padding(vertical = PuraTheme.globalDimens.paddingSmall)
                        .padding(
                            start = PuraTheme.globalDimens.padding48,
                            end = PuraTheme.globalDimens.paddingNormal
                        ),
                    style = PuraTheme.typography.bodySemiBold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    text = itemValue(item),
                    modifier = Modifier
                        .weight(weight = 1f)
                        .alpha(alpha)
                        .padding(vertical = PuraTheme.globalDimens.paddingSmall)
                        .padding(
                            start = PuraTheme.globalDimens.padding48,
                            end = PuraTheme.globalDimens.paddingLarge
                        ),
                    style = PuraTheme.typography.bodySmallSemiBold,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        },
        modifier = modifier,
        falloff = falloff,
        minAlpha = minAlpha,
        itemHeight = itemHeight,
    )
}

/**
 * A generic, vertically scrolling selection wheel component.
 *
 * Features:
 * - Snaps to the center of items.
 * - Highlights the centered item with a background.
 * - Fades items based on distance from the center using the provided [falloff] ratio and [minAlpha].
 * - Uses [rememberSnapFlingBehavior] for a smooth snapping fling gesture.
 * - Efficiently updates item view based on scrolling state changes.
 *
 * @param T The type of items in the list.
 * @param items The list of items to display.
 * @param selectedItem The currently selected item. Used for initial position and state comparison.
 * @param onItemSelected Callback invoked when the centered item stops changing *after* a user scroll settles.
 * @param itemLabel Extracts the label displayed for each item.
 * @param modifier Modifier for the root Box container.
 * @param falloff The transparency falloff ratio per item distance from the center (expected 0.0-1.0).
 * @param minAlpha The minimum alpha (opacity) for items farthest from the center (expected 0.0-1.0).
 * @param itemHeight The approximate expected height of each item, used for padding calculations. Adjust if needed.
 */
@Composable
fun <T> SelectionWheel(
    items: List<T>,
    selectedItem: T,
    onItemSelected: (T) -> Unit,
    itemLabel: (T) -> String,
    modifier: Modifier = Modifier,
    falloff: Float = 0.4f, // Example: 0.4f means item at index +/- 1 has 0.6 alpha, +/- 2 has 0.2 alpha
    minAlpha: Float = 0.2f,
    itemHeight: Dp = 40.dp, // Estimate, adjust if item height varies significantly
) {
    // Single centered label at least itemHeight tall, cut to one line with an ellipsis.
    SelectionWheelComponent(
        items = items,
        selectedItem = selectedItem,
        onItemSelected = onItemSelected,
        component = { item, alpha ->
            Text(
                text = itemLabel(item),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = itemHeight)
                    .alpha(alpha)
                    .padding(PuraTheme.globalDimens.paddingSmall),
                style = PuraTheme.typography.bodySemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        modifier = modifier,
        falloff = falloff,
        minAlpha = minAlpha,
        itemHeight = itemHeight,
    )
}


/**
 * Shared implementation behind all SelectionWheel overloads. It keeps the scroll position, the
 * centered index, item alpha and the selection callback in step.
 */
@Composable
private fun <T> SelectionWheelComponent(
    items: List<T>,
    selectedItem: T,
    onItemSelected: (T) -> Unit,
    component: @Composable (item: T, alpha: Float) -> Unit,
    modifier: Modifier = Modifier,
    falloff: Float = 0.4f, // Example: 0.4f means item at index +/- 1 has 0.6 alpha, +/- 2 has 0.2 alpha
    minAlpha: Float = 0.2f,
    itemHeight: Dp = 40.dp, // Estimate, adjust if item height varies significantly
) {
    // An empty list renders nothing and no effects start, so onItemSelected never fires.
    if (items.isEmpty()) return

    val lazyListState = rememberLazyListState()
    // Fling snapping rests an item at the snap position. Combined with the symmetric padding, that
    // position is the viewport center.
    val snapBehavior = rememberSnapFlingBehavior(lazyListState)

    // Wrapped so the long-running selection effect calls the latest callback and compares against
    // the latest selection without restarting.
    val currentOnItemSelected = rememberUpdatedState(onItemSelected)
    val currentSelectedItem = rememberUpdatedState(selectedItem)

    // --- Calculate Padding and Heights ---
    var parentHeightPx by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current
    // Recomputed only when itemHeight or the screen density changes.
    val itemHeightPx = remember(itemHeight, density) {
        with(density) { itemHeight.toPx() }
    }
    // This starts at the itemHeight estimate and is replaced by the centered item's measured
    // height.
    var measuredItemHeight by remember { mutableStateOf(itemHeight) }

    // Padding of half the viewport minus half an item lets the first and last items scroll to the
    // center. For example, a 600px parent and a 120px item give 240px above and below. It is 0
    // until the parent is measured, and it is clamped at 0 when an item is taller than the parent.
    val verticalPadding = remember(parentHeightPx, itemHeightPx, density) {
        derivedStateOf {
            if (parentHeightPx > 0 && itemHeightPx > 0) {
                with(density) {
                    ((parentHeightPx / 2f) - (itemHeightPx / 2f))
                        .coerceAtLeast(0f)
                        .toDp()
                }
            } else { 0.dp }
        }
    }

    // --- State to track the currently MIDDLE item (visually) ---
    // This state drives the alpha calculation during scrolls.
    var visuallyCenteredIndex by remember { mutableIntStateOf(items.indexOf(selectedItem).coerceAtLeast(0)) }

    // --- Derived state for the item closest to the viewport center ---
    val centeredItemIndex by remember(
        lazyListState, items, parentHeightPx, itemHeightPx
    ) {
        derivedStateOf { // Calculate based on state at the moment it's read
            // This is -1 until the list has laid out and both heights are known. Otherwise it is
            // the visible item whose midpoint is nearest the viewport's midpoint, clamped to a
            // valid index.
            if (lazyListState.layoutInfo.visibleItemsInfo.isNotEmpty() && parentHeightPx > 0 && itemHeightPx > 0) {
                val layoutInfo = lazyListState.layoutInfo
                val viewportCenter = layoutInfo.viewportStartOffset + (layoutInfo.viewportSize.height / 2f)
                layoutInfo.visibleItemsInfo
                    .minByOrNull { itemInfo ->
                        abs((itemInfo.offset + itemInfo.size / 2) - viewportCenter)
                    }?.index?.coerceIn(0, items.indices.lastOrNull() ?: 0) ?: -1
            } else { -1 }
        }
    }

    // Keeps `visuallyCenteredIndex` in sync with `centeredItemIndex`.
    LaunchedEffect(centeredItemIndex) {
        // The guard skips a redundant state write when both indices already agree.
        if (visuallyCenteredIndex != centeredItemIndex) {
            visuallyCenteredIndex = centeredItemIndex
        }
    }

    // Scrolls automatically if `selectedItem` changes externally
    LaunchedEffect(selectedItem, items, lazyListState, parentHeightPx) {
        // indexOf uses equals and takes the first match. A selectedItem not in the list causes no
        // scroll.
        val targetIndex = items.indexOf(selectedItem)
        // Scrolling waits until the parent height is known, because the vertical padding depends
        // on it.
        if (targetIndex != -1 && parentHeightPx > 0) {
            // Scrolling an item to the top of the padded content leaves it centered when its
            // height matches itemHeight. If a key changes mid-animation, this run is cancelled and
            // a new one starts.
            lazyListState.animateScrollToItem(targetIndex)
            // Ensure visual center updates immediately on external scroll programmatically
            if (visuallyCenteredIndex != targetIndex) {
                // Set after the animation so alpha matches the target even if the derived index
                // lags.
                visuallyCenteredIndex = targetIndex
            }
        }
    }

    // Effect: Call onItemSelected callback *after* scrolling settles on a new item.
    LaunchedEffect(lazyListState, items, currentSelectedItem.value) {
        // Track the index we last successfully reported as centered *for selection*
        var lastReportedCenteredIndex by mutableIntStateOf(items.indexOf(selectedItem).coerceAtLeast(-1))

        // snapshotFlow emits the current value first, so the initial "not scrolling" state passes
        // the filter and runs one check before any gesture. After that, only transitions to idle
        // get through.
        snapshotFlow { lazyListState.isScrollInProgress }
            .distinctUntilChanged()
            .filter { isScrolling -> !isScrolling } // React only when scroll stops
            .collect {
                // Read the final derived centered index
                val stableCenterIndex = centeredItemIndex // Accesses the derivedStateOf calculated *after* scroll

                // Each settled index is handled once. -1 (layout not ready) never triggers the
                // callback.
                if (stableCenterIndex != -1 && stableCenterIndex != lastReportedCenteredIndex) {
                    val stableSelectedItem = items.getOrNull(stableCenterIndex)
                    // The callback is skipped when the settled item already equals the current
                    // selection. This keeps a scroll caused by a selectedItem change from
                    // reporting the same value back. A null element is never reported.
                    if (stableSelectedItem != null && stableSelectedItem != currentSelectedItem.value) {
                        currentOnItemSelected.value.invoke(stableSelectedItem)
                    }
                    lastReportedCenteredIndex = stableCenterIndex // Update last reported index
                } else if (stableCenterIndex != lastReportedCenteredIndex) {
                    // If calculation failed but valid index existed before, still update the index
                    lastReportedCenteredIndex = stableCenterIndex
                }
            }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { size ->
                if (size.height != parentHeightPx) {
                    parentHeightPx = size.height
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Drawn before the LazyColumn, so it sits behind the items at the Box center where the
        // centered item rests.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .height(measuredItemHeight)
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
                .background(color = colorResource(R.color.list_item_picker_selection_box))
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(vertical = verticalPadding.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = snapBehavior
        ) {
            // This is read at content time. It is -1 when the selection is not in items, which
            // switches off distance-based fading.
            val selectedIndex = items.indexOf(currentSelectedItem.value)

            itemsIndexed(
                items = items,
                key = { index, _ -> index }
            ) { index, item ->

                // Alpha is based on `visuallyCenteredIndex`,
                // which updates *during* scrolling.
                val distance = if (selectedIndex != -1) {
                    // The distance is 0 for every item when the current selection is not in the
                    // list, so all items get full alpha.
                    abs(index - visuallyCenteredIndex)
                } else {
                    0
                }

                // With falloff 0.4, distance 1 gives 0.6 and distance 2 gives 0.2. Distance 3
                // would give -0.2, which is raised to minAlpha 0.2. All items use minAlpha while
                // no center is known.
                val itemAlpha = if (visuallyCenteredIndex != -1) {
                    (1.0f - distance * falloff)
                        .coerceAtLeast(minAlpha)
                } else {
                    minAlpha
                }

                val isItemLogicallyCenteredNow = (index == visuallyCenteredIndex)
                // Only the centered item reports its size, so the highlight box follows that
                // item's real height instead of the itemHeight estimate.
                val measureModifier = if (isItemLogicallyCenteredNow) {
                    Modifier.onSizeChanged { size ->
                        measuredItemHeight = with(density) { size.height.toDp() }
                    }
                } else { Modifier }

                val contentAlignment = Alignment.TopStart
                Box(
                    modifier = measureModifier,
                    contentAlignment = contentAlignment
                ) {
                    component(item, itemAlpha)
                }
            }
        }
    }
}

@MultipleScreenSizePreview
@Composable
private fun SelectionWheelPreview() {
    // --- Example Usage (with Preview) ---
    PuraTheme {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            var selectedValue1 by remember { mutableIntStateOf(0) }
            var selectedValue2 by remember { mutableStateOf("Option 2") }
            // 201 items, enough to exercise long flings and snapping.
            val numList = remember { (0..200).toList() }
            val stringList = remember { listOf("Option 1", "Option 2", "Option 3") }

            Text("Selected Number: $selectedValue1")

            SelectionWheel (
                items = numList,
                selectedItem = selectedValue1,
                onItemSelected = { selectedValue1 = it },
                modifier = Modifier.height(200.dp),
                component = { item, alpha ->
                    Box(modifier = Modifier.alpha(alpha), contentAlignment = Alignment.Center) {
                        Text("$item")
                    }
                }
            )

            Spacer(modifier = Modifier.height(32.dp))

            Text("Selected Option: $selectedValue2")
            SelectionWheel (
                items = stringList,
                selectedItem = selectedValue2,
                onItemSelected = { selectedValue2 = it },
                modifier = Modifier.height(160.dp),
                falloff = 0.7f,
                minAlpha = 0.1f,
                itemHeight = 48.dp,
                component = { item, alpha ->
                    Box(
                        modifier = Modifier
                            .height(48.dp)
                            .alpha(alpha),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(item)
                    }
                }
            )
        }
    }
}
