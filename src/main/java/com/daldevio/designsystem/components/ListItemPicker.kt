/*
 * Builds a snapping wheel picker on a LazyColumn. The selected index is derived from value. One
 * effect scrolls the list when that index changes, and another reports the middle entry whenever
 * scrolling stops. Both effects read the latest callback, list and value through
 * rememberUpdatedState, so the long-lived collector never works with stale ones.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.flow.filter
import com.daldevio.base.R

/**
 * A wheel of [dataSource] entries, three rows high; the middle row is the selected one. Scrolling
 * snaps to a row, and when the wheel comes to rest the entry in the middle goes to [onValueChange].
 * A new [value] from outside scrolls the wheel to it.
 */
@Composable
fun <T> ListItemPicker(
    value: T,
    onValueChange: (T) -> Unit,
    dataSource: List<T>,
    modifier: Modifier = Modifier,
    textColor: Color = Color.Unspecified,
    textStyle: TextStyle = PuraTheme.typography.bodyLarge,
    numberBoxHeight: Dp = dimensionResource(R.dimen.list_item_picker_number_box_height),
    numberBoxVerticalMargin: Dp = PuraTheme.globalDimens.paddingSmallPlus,
) {
    // Each row is the box height plus a margin above and below it. The wheel is three rows high
    // with one row of padding at each end, so a 40.dp box with 8.dp margins gives 56.dp rows and a
    // 168.dp wheel.
    val rowHeight = numberBoxHeight + numberBoxVerticalMargin * 2
    // A value missing from dataSource maps to index 0 instead of -1. With duplicate entries the
    // first match is used.
    val selectedIndex = dataSource.indexOf(value).coerceAtLeast(0)
    // The initial index is used only when the state is first created; later changes go through the
    // effect below.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentDataSource by rememberUpdatedState(dataSource)
    val currentValue by rememberUpdatedState(value)

    LaunchedEffect(selectedIndex) {
        // Skips the jump when the list already rests on that index, for example after the user's
        // own scroll reported the value back.
        if (listState.firstVisibleItemIndex != selectedIndex) listState.scrollToItem(selectedIndex)
    }
    // With one row of content padding above, the first visible item is the one in the middle row.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .filter { !it }
            .collect {
                // An empty list reports nothing, and an entry equal to the current value is not
                // reported. snapshotFlow also emits the first idle state. So a value missing from
                // dataSource is replaced by the first entry right after the first composition.
                currentDataSource.getOrNull(listState.firstVisibleItemIndex)?.let { selected ->
                    if (selected != currentValue) currentOnValueChange(selected)
                }
            }
    }

    LazyColumn(
        state = listState,
        flingBehavior = rememberSnapFlingBehavior(listState),
        contentPadding = PaddingValues(vertical = rowHeight),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier.height(rowHeight * 3)
    ) {
        // Rows other than the middle one are drawn at 40% opacity.
        itemsIndexed(dataSource) { index, item ->
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = numberBoxVerticalMargin)
                    .height(numberBoxHeight)
                    .alpha(if (index == listState.firstVisibleItemIndex) 1f else 0.4f)
            ) {
                // Entries are shown through toString.
                Text(text = item.toString(), style = textStyle, color = textColor)
            }
        }
    }
}

/** The band drawn behind the middle row of [ListItemPicker] wheels. */
@Composable
fun ListItemPickerSelectionBox(modifier: Modifier = Modifier) {
    // Its height comes from its own dimension, separate from the picker's row height; placing it
    // behind the middle row is up to the caller.
    Box(
        modifier = modifier
            .height(dimensionResource(R.dimen.list_item_picker_selection_box_height))
            .background(
                color = colorResource(R.color.list_item_picker_selection_box),
                shape = RoundedCornerShape(PuraTheme.globalDimens.paddingSmall)
            )
    )
}
