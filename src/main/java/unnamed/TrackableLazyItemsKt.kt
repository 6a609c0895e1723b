/*
 * Shows a lazy column or row whose items report to onItemViewed when they show on screen. Each
 * item is keyed by its toString(), and ItemImpression compares that key with the list state's
 * visible items. The check runs inside derivedStateOf, so only a change in the Boolean causes
 * recomposition. When it turns true, a LaunchedEffect calls the callback, and it calls it again if
 * the item goes from not visible to visible once more.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Calls onImpression once the item with the given key is among the visible items.
@Composable
private fun ItemImpression(key: Any, state: LazyListState, onImpression: () -> Unit) {
    // Without derivedStateOf, every layout change while scrolling would recompose this item, not
    // just a change in visibility.
    val visibleState = remember { derivedStateOf { isItemInList(state, key) } }

    if (isVisible(visibleState)) {
        // A Unit key starts the effect only when the if branch enters composition; it is cancelled
        // when visibility turns false.
        LaunchedEffect(key1 = Unit) {
            onImpression()
        }
    }
    return
}

private fun isItemInList(state: LazyListState, key: Any): Boolean {
    return state.layoutInfo.visibleItemsInfo.any {
        // Keys are the toString() strings from itemKeyAt, which match the key passed in; for
        // example, item 7 has key "7".
        it.key == key
    }
}

private fun isVisible(visibleState: State<Boolean>): Boolean {
    return visibleState.value
}

@Composable
fun <T> TrackableLazyColumn(
    items: List<T>,
    onItemViewed: (item: T) -> Unit,
    modifier: Modifier = Modifier,
    footer: Dp? = null,
    content: @Composable (item: T) -> Unit,
) {
    val state: LazyListState = rememberLazyListState()
    LazyColumn(
        state = state,
        modifier = modifier
    ) {
        buildLazyColumnContent(
            list = items,
            footer = footer,
            state = state,
            onItemViewed = onItemViewed,
            content = content
        )
    }
    return
}

private fun <T> LazyListScope.buildLazyColumnContent(
    list: List<T>,
    footer: Dp?,
    state: LazyListState,
    content: @Composable (item: T) -> Unit,
    onItemViewed: (item: T) -> Unit,
) {
    // Items must have distinct toString() results, since lazy lists reject duplicate keys.
    items(
        count = list.size,
        key = {
            itemKeyAt(list, it)
        }
    ) {
        val item = list[it]
        ItemImpression(
            key = item.toString(),
            state = state,
            onImpression = {
                onItemViewed.invoke(item)
            }
        )
        content.invoke(item)
    }
    // The footer is one extra item with no ItemImpression, so it never calls onItemViewed.
    if (footer != null) {
        item {
            contentPaddingBehindTopBar(
                heights = footer,
            )
        }
    }
    return
}

/**
 * A stable key keeps each item's remembered state, and so its impression effect, with the item
 * when the list reorders.
 */
private fun <T> itemKeyAt(list: List<T>, i: Int) = list[i].toString()

@Composable
fun <T> TrackableLazyRow(
    items: List<T>,
    onItemViewed: (item: T) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    horizontalArrangement: Arrangement.Horizontal = if (!reverseLayout) {
        // With reverseLayout the first item sits at the end, so End packs items on the same side
        // as the first item.
        Arrangement.Start
    } else {
        Arrangement.End
    },
    content: @Composable (item: T) -> Unit,
) {
    val state: LazyListState = rememberLazyListState()
    LazyRow(
        state = state,
        modifier = modifier,
        contentPadding = contentPadding,
        reverseLayout = reverseLayout,
        horizontalArrangement = horizontalArrangement
    ) {
        buildLazyRowContent(
            list = items,
            state = state,
            onItemViewed = onItemViewed,
            content = content
        )
    }
    return
}


private fun <T> LazyListScope.buildLazyRowContent(
    list: List<T>,
    state: LazyListState,
    content: @Composable (item: T) -> Unit,
    onItemViewed: (item: T) -> Unit,
) {
    items(
        count = list.size,
        key = {
            rowItemKeyAt(list, it)
        }
    ) {
        val item = list[it]
        // Works the same as the column version, but the row has no footer item.
        ItemImpression(
            key = item.toString(),
            state = state,
            onImpression = {
                onItemViewed.invoke(item)
            }
        )
        content.invoke(item)
    }
    return
}

private fun <T> rowItemKeyAt(list: List<T>, i: Int) = list[i].toString()
