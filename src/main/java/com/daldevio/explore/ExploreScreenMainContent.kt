/*
 * Renders the Explore tab's content as one vertically tracked list: content cards come first, then
 * the discover sections in their given order, each drawn as clickable text. Grouped-icon sections
 * are handed to GroupedIconsSection. Every other section becomes a title over a horizontally
 * tracked row. Items seen in either kind of section go through toViewedEvent, and the event, when
 * there is one, goes to logEvent. Clicks leave through onContentCardClick and onItemClick.
 * BottomSheetSection is separate: it pages through modals in an expanded sheet and reports each
 * shown modal through onViewed.
 */
package com.daldevio.explore

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.daldevio.android.discover.toViewedEvent
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.datasources.entity.discover.DiscoverSection
import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType
import com.daldevio.datasources.entity.discover.items.CarouselItem
import com.daldevio.datasources.entity.discover.items.ContentCardItem
import com.daldevio.datasources.entity.discover.items.GroupedIconItem
import com.daldevio.datasources.entity.discover.items.HorizontalCardItem
import com.daldevio.datasources.entity.discover.items.ModalItem
import com.daldevio.datasources.entity.discover.items.VerticalCardItem
import com.daldevio.datasources.entity.discover.items.VideoCardItem
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.explore.utility.TrackableLazyColumn
import com.daldevio.explore.utility.TrackableLazyRow
import unnamed.GroupedIconsSection

/** The Explore tab's loaded content: the content cards, then each section's title and its items in a row. */
@Composable
fun ExploreScreenMainContent(
    sections: List<DiscoverSection>,
    modals: List<ModalItem>,
    contentCards: List<ContentCardItem>,
    containsUnreadCard: Boolean,
    logEvent: (AnalyticsEvent) -> Unit,
    shouldShowInternalWebView: Boolean,
    changeWebViewVisibility: (Boolean) -> Unit,
    isScreenVisible: Boolean,
    paddingTop: Dp?,
    onItemClick: (DiscoverSectionItem) -> Unit,
    onContentCardClick: (ContentCardItem) -> Unit,
    onReportScreenEvent: (AnalyticsEvent) -> Unit,
) {
    // contentCards + sections forms one list of their common supertype, so the when below
    // dispatches on each entry's runtime class. Views of entries in this outer list report
    // nothing; only the inner rows report views.
    TrackableLazyColumn(
        items = contentCards + sections,
        onItemViewed = {},
        modifier = Modifier.fillMaxSize(),
        paddingBehindTopBar = paddingTop,
    ) { entry ->
        when (entry) {
            is ContentCardItem -> Text(
                text = entry.title ?: entry.description ?: "",
                modifier = Modifier.fillMaxWidth().clickable { onContentCardClick(entry) }
                    .padding(PuraTheme.globalDimens.paddingNormal),
            )
            is DiscoverSection -> if (entry.type == DiscoverSectionType.GROUPED_ICONS) {
                // toViewedEvent may return null for an item, and then nothing is logged.
                GroupedIconsSection(entry, onItemClick, onItemViewed = { toViewedEvent(it)?.let(logEvent) })
            } else Column {
                // The section title sits above its row, so a section with empty content still
                // shows its title.
                Text(entry.title, Modifier.padding(PuraTheme.globalDimens.paddingNormal), style = PuraTheme.typography.headerLarge)
                // The row tracks views per item, and the lambda logs only the items that map to an
                // event.
                TrackableLazyRow(entry.content, onItemViewed = { toViewedEvent(it)?.let(logEvent) }) { item ->
                    Text(itemTitle(item), Modifier.clickable { onItemClick(item) }.padding(PuraTheme.globalDimens.paddingNormal))
                }
            }
        }
    }
}

/**
 * An item type not listed here gets an empty string, so it still shows as an empty clickable entry
 * rather than failing.
 */
private fun itemTitle(item: DiscoverSectionItem): String =
    when (item) {
        is CarouselItem -> item.title
        is GroupedIconItem -> item.title
        is VerticalCardItem -> item.title
        is HorizontalCardItem -> item.title
        is VideoCardItem -> item.title
        is ModalItem -> item.title
        else -> ""
    }

/** The modals of one location in a sheet, paged from [index]; closing the sheet calls [onDismiss]. */
@Composable
fun BottomSheetSection(
    modals: List<ModalItem>,
    index: Int,
    onItemClick: (DiscoverSectionItem) -> Unit,
    onViewed: (DiscoverSectionItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // The sheet starts expanded, so it is on screen as soon as this composes.
    val sheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Expanded, true, true)
    // The start page is clamped into range. For example, index 5 with 3 modals starts on page 2,
    // and an empty list starts on page 0 with the pager reporting no pages.
    val pagerState = rememberPagerState(initialPage = index.coerceIn(0, maxOf(modals.size - 1, 0))) { modals.size }
    // Closing the sheet goes to onDismiss; the caller decides whether the sheet stays in
    // composition.
    ModalBottomSheetLayout(
        sheetContent = {
            HorizontalPager(pagerState) { page ->
                val modal = modals[page]
                // Keyed on the modal id, so onViewed runs once when a page enters composition, not
                // on each recomposition. It runs again if the page leaves composition and later
                // returns.
                LaunchedEffect(modal.id) { onViewed(modal) }
                // The whole page is the click target, and it passes the modal on as a
                // DiscoverSectionItem.
                Column(Modifier.fillMaxWidth().clickable { onItemClick(modal) }.padding(PuraTheme.globalDimens.paddingLarge)) {
                    Text(modal.title, style = PuraTheme.typography.headerLarge)
                    // The description is shown without a fallback, unlike the content cards above,
                    // which fall back from title to description to an empty string.
                    Text(modal.description)
                }
            }
        },
        sheetState = sheetState,
        onDismiss = onDismiss,
    )
}
