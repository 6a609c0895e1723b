/*
 * Renders a discover section as a horizontally paged carousel. CarouselSection keeps only the Item
 * entries of the section and drives a HorizontalPager sized to that filtered list. A dot indicator
 * uses the same pager state, so it follows swipes. Each page is a CarouselTemplate, which draws
 * the item's image or else its video, then a bottom gradient and the title and subtitle. Page
 * changes are reported through onItemViewed, and taps on a page are reported through onItemClick.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun CarouselSection(
    section: DiscoverSection,
    onItemClick: (Item) -> Unit,
    onItemViewed: (Item) -> Unit,
    autoPlay: Boolean,
) {
    // Entries that are not Item are dropped, so page indices refer to this filtered list. For
    // example, entries [A, other, B] give two pages, A at 0 and B at 1.
    val items = section.items.filterIsInstance<Item>()
    val pagerState = rememberPagerState(pageCount = { items.size })

    // Keyed on the current page, so the effect restarts on every page change. It reports the first
    // page once, then each page it lands on, including pages it returns to. getOrNull skips the
    // report when the list is empty.
    LaunchedEffect(pagerState.currentPage) {
        items.getOrNull(pagerState.currentPage)?.let(onItemViewed)
    }

    // Both children are stacked in this Box, so the indicator is drawn on top of the pager and
    // anchored to its bottom centre.
    Box(modifier = Modifier, contentAlignment = Alignment.BottomCenter) {
        // The pager only asks for pages below its page count, which equals items.size, so
        // items[page] stays in bounds.
        HorizontalPager(
            state = pagerState,
        ) { page ->
            CarouselTemplate(
                item = items[page],
                onItemClick = onItemClick,
                autoPlay = autoPlay,
            )
        }
        // Paginated Dot Indicators
        MeatballIndicator(
            state = pagerState,
            pageCount = items.size,
            activeColor = colorResource(R.color.discover_screen_carousel_indicator_active_color),
            inactiveColor = colorResource(R.color.discover_screen_carousel_indicator_inactive_color),
            dimension = AppTheme.spacing().carouselIndicatorDimension,
            modifier = Modifier
                .padding(bottom = AppTheme.spacing().spacingSmall),
        )
    }
}

@Composable
internal fun CarouselImage(
    image: String,
) {
    val modifier = Modifier
        .fillMaxSize()
        .background(Color.j())
    // The loading and failure slots both show an empty full-size box, so the page keeps its size
    // while the image is missing.
    NetworkImage(
        imageModel = { image },
        modifier = modifier,
        imageOptions = ImageDisplayOptions(
            contentScale = ContentScale.b(),
            alignment = Alignment.BottomCenter,
        ),
        loading = { Box(modifier = Modifier.fillMaxSize()) },
        failure = { Box(modifier = Modifier.fillMaxSize()) },
    )
}

@Composable
internal fun CarouselTemplate(
    item: Item,
    onItemClick: (Item) -> Unit,
    autoPlay: Boolean,
) {
    val modifier = Modifier
        .fillMaxWidth()
        .height(dimensionResource(id = R.dimen.discover_screen_carousel_item_height))
        .clickable(
            onClick = { onItemClick(item) },
        )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.o(),
    ) {
        // The image takes priority. The video is used only when imageUrl is null, because
        // CarouselImage returns Unit and so let never yields null here. When both URLs are null,
        // only the gradient and the text are drawn.
        item.imageUrl?.let {
            CarouselImage(it)
        } ?: item.videoUrl?.let {
            VideoComposable(
                modifier = Modifier.fillMaxSize(),
                videoUri = Uri.parse(it),
                autoPlay = autoPlay,
            )
        }
        // Darkening gradient behind the title and subtitle
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    dimensionResource(
                        id = R.dimen.discover_screen_carousel_gradient_height,
                    ),
                )
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            colorResource(R.color.discover_screen_carousel_gradient_start),
                            colorResource(R.color.discover_screen_carousel_gradient_end),
                        ),
                    ),
                )
                .align(Alignment.BottomCenter),
        )
        // The Column fills the whole item, and Arrangement.Bottom pushes the title and subtitle
        // down onto the gradient.
        Column(
            modifier = Modifier
                .padding(AppTheme.spacing().carouselContentPaddingBottom)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.k(),
        ) {
            Text(
                text = item.title,
                color = Color.j(),
                style = AppTheme.typography().discoverCarouselItemTitle.copy(
                    fontSize = AppTheme.spacing().carouselItemTitleFontSize,
                    fontWeight = FontWeight.e(),
                    fontFamily = TitleFontFamily,
                ),
            )
            Spacer(modifier = Modifier.height(AppTheme.spacing().spacingMicro))
            Text(
                text = item.subtitle,
                color = Color.j(),
                style = AppTheme.typography().body0,
            )
            // This spacer adds extra space under the subtitle, on top of the Column's padding.
            Spacer(modifier = Modifier.height(AppTheme.spacing().carouselContentPadding))
        }
    }
}
