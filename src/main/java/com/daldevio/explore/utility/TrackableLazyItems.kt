/*
 * Builds lazy columns and rows that report when each item scrolls into view. Every builder keys
 * items by toString() and wraps each one in ItemImpression. ItemImpression watches the shared
 * LazyListState for that key among the visible items and runs onItemViewed when it appears. The
 * column builders can add an untracked padding item at the end. The uniform-height row first
 * measures all items off-screen into a MutableIntState, and the LazyRow then sizes every item box
 * to that height.
 */
package com.daldevio.explore.utility

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.components.ContentPaddingBehindTopBar

private fun isViewed(
    state: State<Boolean>
): Boolean = state.value

private fun <T> buildIndexedLazyColumn(
    list: List<T>,
    dp: Dp?,
    state: LazyListState,
    onItemViewed: (T) -> Unit,
    content: @Composable (Int, T) -> Unit,
    scope: LazyListScope
) {
    // Keys come from toString(), so items with equal strings would give duplicate keys, which lazy
    // lists reject. The same string goes to ItemImpression, so the visibility lookup finds this
    // item.
    scope.itemsIndexed(
        list,
        key = { i, item -> itemToString(i, item) }
    ) { index, item ->
        ItemImpression(item.toString(), state) {
            onItemViewed(item)
        }
        content(index, item)
    }
    // When dp is non-null, one trailing item follows all list items. It has no ItemImpression, so
    // it never triggers onItemViewed.
    dp?.let {
        scope.item {
            ContentPaddingBehindTopBar(it)
        }
    }
}

/**
 * Ignores the index and returns the item's toString(), so the lazy key and the impression key are
 * the same string.
 */
private fun <T> itemToString(i: Int, o: T): String = o.toString()

// Invokes onItemViewed once the item with the given key is among the visible items.
@Composable
private fun ItemImpression(
    key: Any,
    state: LazyListState,
    onItemViewed: () -> Unit
) {
    // derivedStateOf reads layoutInfo on each layout but invalidates this composable only when the
    // Boolean flips, so scrolling within the visible range does not recompose it.
    val isVisible =
        remember { derivedStateOf { isKeyVisible(state, key) } }

    if (isViewed(isVisible)) {
        // Keyed on Unit, the effect starts each time this branch is entered and is cancelled when
        // the item leaves view. An item that scrolls out and back in fires onItemViewed again.
        LaunchedEffect(Unit) {
            onItemViewed()
        }
    }
}

@Composable
fun <T> TrackableLazyColumn(
    items: List<T>,
    onItemViewed: (T) -> Unit,
    modifier: Modifier = Modifier,
    paddingBehindTopBar: Dp? = null,
    content: @Composable (T) -> Unit
) {
    // The LazyColumn and every ItemImpression share this one state object, which is how each item
    // sees the column's visible set.
    val state = rememberLazyListState()
    LazyColumn(modifier = modifier, state = state) {
        buildTrackableLazyColumn(
            items,
            paddingBehindTopBar,
            state,
            onItemViewed,
            content,
            this
        )
    }
}

/**
 * Indexed overload: content also receives the item's position in items.
 */
@Composable
fun <T> TrackableLazyColumn(
    items: List<T>,
    onItemViewed: (T) -> Unit,
    modifier: Modifier = Modifier,
    paddingBehindTopBar: Dp? = null,
    content: @Composable (Int, T) -> Unit
) {
    val state = rememberLazyListState()
    LazyColumn(modifier = modifier, state = state) {
        buildIndexedLazyColumn(items, paddingBehindTopBar, state, onItemViewed, content, this)
    }
}

private fun <T> buildTrackableLazyColumn(
    list: List<T>,
    dp: Dp?,
    state: LazyListState,
    onItemViewed: (T) -> Unit,
    content: @Composable (T) -> Unit,
    scope: LazyListScope
) {
    // Uses the count-based items overload and looks each item up by index, passing only the item
    // to content.
    scope.items(
        count = list.size,
        key = { i -> itemToString(i, list[i]) }
    ) { index ->
        val item = list[index]
        ItemImpression(item.toString(), state) {
            onItemViewed(item)
        }
        content(item)
    }
    dp?.let {
        scope.item {
            ContentPaddingBehindTopBar(it)
        }
    }
}


/**
 * Tracks items like the column variants but adds no trailing padding item. horizontalArrangement
 * defaults to Start, or to End when reverseLayout is true.
 */
@Composable
fun <T> TrackableLazyRow(
    items: List<T>,
    onItemViewed: (T) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal =
        if (!reverseLayout) Arrangement.Start else Arrangement.End,
    content: @Composable (T) -> Unit
) {
    val state = rememberLazyListState()
    LazyRow(
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        reverseLayout = reverseLayout,
        horizontalArrangement = horizontalArrangement
    ) {
        buildTrackableLazyRow(items, state, onItemViewed, content, this)
    }
}

/**
 * Gives every item the height of the tallest item in items, measured before the row lays out.
 */
@Composable
fun <T> TrackableLazyRowWithUniformItemHeight(
    items: List<T>,
    onItemViewed: (T) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal =
        if (!reverseLayout) Arrangement.Start else Arrangement.End,
    itemContent: @Composable (T) -> Unit
) {
    val state = rememberLazyListState()
    // Starts at 0 and is recreated whenever items changes, so a new list measures from zero
    // instead of keeping an old maximum.
    val uniformHeight = remember(items) { mutableIntStateOf(0) }

    // Measures every item up front to find the tallest one.
    SubcomposeLayout(modifier = Modifier) { constraints ->
        measureUniformHeight(uniformHeight, items, itemContent, this, constraints)
    }

    LazyRow(
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        reverseLayout = reverseLayout,
        horizontalArrangement = horizontalArrangement
    ) {
        buildUniformRow(items, state, onItemViewed, uniformHeight, itemContent, this)
    }
}

/**
 * Composes all items in one slot, measures each under the incoming constraints and writes the
 * tallest height, in pixels, into height.
 */
private fun <T> SubcomposeMeasureScope.measureUniformHeight(
    height: MutableIntState,
    list: List<T>,
    itemContent: @Composable (T) -> Unit,
    scope: SubcomposeMeasureScope,
    constraints: Constraints
): MeasureResult {
    // Wrapping each item in Box gives one root measurable per item, even if itemContent emits
    // several nodes.
    val placeables = scope.subcompose("measure") {
        list.map { item -> Box { itemContent(item) } }
    }.map { it.measure(constraints) }

    val maxHeight = placeables.maxOfOrNull { it.height } ?: 0
    // The stored height only grows. With 50 stored and measured heights of 40, 60 and 52 px, it
    // becomes 60, and a later pass whose maximum is 55 leaves it at 60. An empty list yields 0 and
    // changes nothing.
    if (maxHeight > height.intValue) height.intValue = maxHeight
    // Takes zero size and places nothing, so the measured copies are never shown.
    return scope.layout(0, 0) {} // no-op layout
}

private fun <T> buildUniformRow(
    list: List<T>,
    state: LazyListState,
    onItemViewed: (T) -> Unit,
    uniformHeight: MutableIntState,
    itemContent: @Composable (T) -> Unit,
    scope: LazyListScope
) {
    // Keys call toString() directly, the same value itemToString returns, so ItemImpression
    // lookups still match.
    scope.items(
        count = list.size,
        key = { i -> list[i].toString() }
    ) { index ->
        val item = list[index]
        ItemImpression(item.toString(), state) {
            onItemViewed(item)
        }
        // Converts pixels to dp with the current density: 60 px at density 2 gives 30.dp. While
        // the state is still 0, the box has zero height.
        Box(
            modifier = Modifier.height(with(LocalDensity.current) { uniformHeight.intValue.toDp() })
        ) {
            itemContent(item)
        }
    }
}

private fun <T> buildTrackableLazyRow(
    list: List<T>,
    state: LazyListState,
    onItemViewed: (T) -> Unit,
    content: @Composable (T) -> Unit,
    scope: LazyListScope
) {
    scope.items(
        count = list.size,
        key = { i -> itemToString(i, list[i]) },
    ) { index ->
        val item = list[index]
        ItemImpression(item.toString(), state) {
            onItemViewed(item)
        }
        content(item)
    }
}

/**
 * Matches only because both the lazy key and the ItemImpression key are the item's toString().
 */
private fun isKeyVisible(state: LazyListState, key: Any): Boolean =
    state.layoutInfo.visibleItemsInfo.any { it.key == key }
