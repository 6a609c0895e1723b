/*
 * Builds a tabbed pager: a scrollable row of text tabs with an animated underline sits above a
 * HorizontalPager, and both are driven by one caller-supplied PagerState. The tab row reads
 * state.currentPage to choose the selected tab. A tab tap launches animateScrollToPage, so swipes
 * and taps move through the same state. Each tab reports its measured width and x position into
 * snapshot lists, and those lists set the underline's animated width and offset. If currentPage
 * has no matching tab, the underline falls back to zero width at the start.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.launch

/**
 * One tab label whose text colour animates over 200 ms between the primary and secondary theme
 * colours as selection changes. The box is clickable with Role.Tab so accessibility services
 * announce it as a tab. The text is kept to one ellipsised line.
 */
@Composable
private fun CustomTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val textColor by animateColorAsState(
        targetValue = if (selected) {
            PuraTheme.colors.textPrimary
        } else {
            PuraTheme.colors.textSecondary
        },
        animationSpec = tween(durationMillis = 200),
        label = "text_color"
    )

    Box(
        modifier = modifier
            .padding(horizontal = 0.dp, vertical = PuraTheme.globalDimens.padding12)
            .clickable(
                role = Role.Tab,
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            style = PuraTheme.typography.body.copy(color = textColor),
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Lays out the tabs in a scrollable row, records each tab's measured width and x offset, and draws
 * a bar beneath that animates over 300 ms to the selected tab's width and position.
 */
@Composable
private fun HorizontalTabRow(
    selectedIndex: Int,
    tabs: List<String>,
    onTabSelected: (Int) -> Unit,
    horizontalArrangement: Arrangement.Horizontal,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current

    // Store tab widths and offsets
    val tabWidths = remember(tabs) {
        mutableStateListOf(*Array(tabs.size) { 0.dp })
    }
    // Keyed on the width list instance, so offsets are recreated whenever widths are, and both
    // lists keep the same length.
    val tabOffsets = remember(tabWidths) {
        mutableStateListOf(*Array(tabWidths.size) { 0.dp })
    }

    val indicatorOffset by animateDpAsState(
        targetValue = if (tabOffsets.isNotEmpty() && selectedIndex < tabOffsets.size) {
            tabOffsets[selectedIndex]
        } else {
            0.dp
        },
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "indicator_offset"
    )

    // Same fallback as the offset, so an unmatched page collapses the bar to nothing at the start.
    val indicatorWidth by animateDpAsState(
        targetValue = if (tabWidths.isNotEmpty() && selectedIndex < tabWidths.size) {
            tabWidths[selectedIndex]
        } else {
            0.dp
        },
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "indicator_width"
    )

    Column(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.Top
        ) {
            tabs.forEachIndexed { index, tab ->
                CustomTab(
                    text = tab,
                    selected = selectedIndex == index,
                    onClick = { onTabSelected(index) },
                    modifier = Modifier.onGloballyPositioned { coordinates ->
                        val (width, offset) = with(density) {
                            val width = coordinates.size.width.toDp()
                            // The x position is relative to the Row. The Row and the indicator Box
                            // both start at the Column's start edge, so this offset can be used
                            // directly for the bar.
                            val offset = coordinates.positionInParent().x.toDp()
                            width to offset
                        }
                        // These writes to snapshot state retarget the animations above. For
                        // example, a second tab at x = 120.dp with width 60.dp moves the bar to
                        // offset 120.dp and width 60.dp once it is selected.
                        tabWidths[index] = width
                        tabOffsets[index] = offset
                    }
                )
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(PuraTheme.globalDimens.pagerWithTabsIndicatorHeight),
            contentAlignment = Alignment.TopStart
        ) {
            // Selection indicator
            Box(
                modifier = Modifier
                    .width(indicatorWidth)
                    .height(PuraTheme.globalDimens.pagerWithTabsIndicatorHeight)
                    .offset { IntOffset(x = indicatorOffset.roundToPx(), y = 0) }
                    .background(PuraTheme.colors.textPrimary)
            )
        }
    }
}

/**
 * Public entry point. Most pager parameters pass straight through to HorizontalPager. The default
 * fling behaviour and nested scroll connection are built from the same state that drives the tabs.
 */
@Composable
fun PagerWithTabs(
    tabs: List<String>,
    state: PagerState,
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(PuraTheme.globalDimens.padding32),
    tabRowPadding: PaddingValues = PaddingValues(0.dp),
    pageContentPadding: PaddingValues = PaddingValues(0.dp),
    pageSize: PageSize = PageSize.Fill,
    beyondViewportPageCount: Int = 0,
    pageSpacing: Dp = 0.dp,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    flingBehavior: TargetedFlingBehavior = PagerDefaults.flingBehavior(state),
    userScrollEnabled: Boolean = true,
    reverseLayout: Boolean = false,
    key: ((index: Int) -> Any)? = null,
    nestedScrollConnection: NestedScrollConnection =
        PagerDefaults.pageNestedScrollConnection(
            state = state,
            orientation = Orientation.Horizontal
        ),
    snapPosition: SnapPosition = SnapPosition.Start,
    pageContent: @Composable PagerScope.(page: Int) -> Unit
) {
    // Tied to this composition, so a scroll launched by a tap is cancelled if the component leaves
    // the screen.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HorizontalTabRow(
            selectedIndex = state.currentPage,
            tabs = tabs,
            onTabSelected = { index ->
                coroutineScope.launch {
                    // Runs in a coroutine because the scroll suspends until the pager animation
                    // finishes.
                    state.animateScrollToPage(index)
                }
            },
            horizontalArrangement = horizontalArrangement,
            modifier = Modifier.padding(tabRowPadding)
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // In the Column, the pager is measured after the tabs and spacer, so fillMaxSize gives it
        // the remaining height.
        HorizontalPager(
            state = state,
            contentPadding = pageContentPadding,
            pageSize = pageSize,
            beyondViewportPageCount = beyondViewportPageCount,
            pageSpacing = pageSpacing,
            verticalAlignment = verticalAlignment,
            flingBehavior = flingBehavior,
            userScrollEnabled = userScrollEnabled,
            reverseLayout = reverseLayout,
            key = key,
            pageNestedScrollConnection = nestedScrollConnection,
            snapPosition = snapPosition,
            pageContent = pageContent,
            modifier = Modifier
                .fillMaxSize()
        )
    }
}


@Preview
@Composable
private fun PagerWithTabsPreview() {
    // The page count reads tabs.size, so every page has a matching tab and the indicator guards
    // are never hit here.
    val tabs = listOf("Test", "Test 2")
    PuraTheme {
        PagerWithTabs(
            tabs = tabs,
            state = rememberPagerState(
                initialPage = 0,
                initialPageOffsetFraction = 0f,
                pageCount = { tabs.size }
            ),
            pageContent = {
                // Tab content here
            }
        )
    }
}
