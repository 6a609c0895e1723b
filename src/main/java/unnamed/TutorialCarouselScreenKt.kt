/*
 * Shows a first-run tutorial as an eight-page horizontal carousel with a close button and a
 * blurred bottom bar holding page dots and a Next/Done button. TutorialCarouselScreen wraps the
 * exit and navigation callbacks with analytics logging through AppViewModel.
 * TutorialCarouselContent builds the fixed page list. HorizontalPagerWithIndicators owns the pager
 * state and maps the current page index to that page's analytics event for every callback.
 * TutorialPageIndicator either advances the pager or finishes on the last page, and
 * TutorialCarouselPage draws one page from its resource ids.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldevio.base.R
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.TutorialClosed
import com.daldevio.base.analytics.TutorialCompleted
import com.daldevio.base.analytics.TutorialControlScreenEvent
import com.daldevio.base.analytics.TutorialFragrancesScreenEvent
import com.daldevio.base.analytics.TutorialIngredientsScreenEvent
import com.daldevio.base.analytics.TutorialLightScreenEvent
import com.daldevio.base.analytics.TutorialMarketplaceScreenEvent
import com.daldevio.base.analytics.TutorialNextTapped
import com.daldevio.base.analytics.TutorialQuickActionsScreenEvent
import com.daldevio.base.analytics.TutorialSchedulesScreenEvent
import com.daldevio.base.analytics.TutorialSubscriptionScreenEvent
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.haze
import dev.chrisbanes.haze.hazeChild
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Draws one page as a full-size Box with a background, holding a padded Column of logo (or gap),
 * title, and an image that takes the remaining height.
 */
@Composable
fun TutorialCarouselPage(
    @StringRes title: Int,
    @DrawableRes image: Int,
    @DrawableRes backgroundImage: Int? = null,
    showPuraLogo: Boolean = false,
) {
    val backgroundColor = colorResource(id = R.color.citrus_carousel)
    // A null backgroundImage falls back to the citrus_carousel color. FillBounds stretches the
    // drawable to the page size without keeping its aspect ratio.
    val backgroundModifier = if (backgroundImage != null) {
        Modifier
            .fillMaxSize()
            .paint(
                painterResource(id = backgroundImage),
                contentScale = ContentScale.FillBounds,
            )
    } else {
        Modifier
            .fillMaxSize()
            .background(backgroundColor)
    }

    val titleText = stringResource(id = title)
    val lineHeight = dimenResource(id = R.dimen.line_height_headline_medium)
    val fontSize = dimenResource(id = R.dimen.font_size_tutorial_header)

    Box(modifier = backgroundModifier) {
        Column(
            modifier = Modifier
                .padding(AppTheme.spacing.paddingMedium),
        ) {
            if (showPuraLogo) {
                Image(
                    painter = painterResource(id = R.drawable.ic_pura_logo),
                    contentDescription = stringResource(R.string.cd_pura_logo_image),
                    modifier = Modifier
                        .size(
                            width = AppTheme.spacing.logoWidth,
                            height = AppTheme.spacing.logoHeight,
                        ),
                    colorFilter = ColorFilter.tint(AppTheme.colors.primary),
                )
            } else {
                // Pages without the logo get a fixed 30 dp gap instead, so the title still starts
                // below the top padding.
                Spacer(modifier = Modifier.height(30.dp))
            }

            Text(
                text = titleText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppTheme.spacing.paddingMedium),
                fontFamily = headerFontFamily(),
                textAlign = TextAlign.Start,
                style = AppTheme.typography.headline.copy(
                    fontSize = fontSize,
                    fontWeight = FontWeight.Light,
                    lineHeight = lineHeight,
                ),
            )

            // weight(1f) gives the image whatever height the Column has left after the logo and
            // title. FillHeight then scales it to that height, and its width follows from the
            // drawable's aspect ratio.
            Image(
                painter = painterResource(id = image),
                contentDescription = stringResource(R.string.cd_tutorial_image),
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = AppTheme.spacing.imageBottomPadding),
                contentScale = ContentScale.FillHeight,
            )
        }
    }
}

/**
 * Adds analytics to the tutorial's exits and steps. Finishing logs TutorialCompleted, closing logs
 * TutorialClosed with the current page's event, Next logs TutorialNextTapped, and each page view
 * goes to logScreenEvent.
 */
@Composable
fun TutorialCarouselScreen(
    onDoneClick: () -> Unit,
    appViewModel: AppViewModel = koinViewModel(),
) {
    // Closing and finishing both leave through the same onDoneClick callback, so the two paths
    // differ only in which analytics event is logged first.
    val onCloseClick = {
        onDoneClick()
    }

    TutorialCarouselContent(
        onDoneClick = {
            appViewModel.logAnalyticsEvent(TutorialCompleted())
            onDoneClick()
        },
        onCloseClick = { event ->
            appViewModel.logAnalyticsEvent(TutorialClosed(event))
            onCloseClick()
        },
        logOnNextClick = { event ->
            appViewModel.logAnalyticsEvent(TutorialNextTapped(event))
        },
        logTutorialScreen = { event ->
            appViewModel.logScreenEvent(event)
        },
    )
}

/**
 * The bottom bar's Row places the page dots at the start and the Next/Done button at the end, both
 * driven by the shared pagerState.
 */
@Composable
fun TutorialPageIndicator(
    onDoneClick: () -> Unit,
    logOnNextClick: () -> Unit,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
) {
    val pageCount = pagerState.pageCount
    val currentPage = pagerState.currentPage
    // True only on the last page: with 8 pages and currentPage 7, 7 + 1 == 8 selects Done. The
    // remember keys rebuild the derived state whenever the page count or current page changes.
    val isCurrentPage by remember(pageCount, currentPage) {
        derivedStateOf {
            pagerState.currentPage + 1 == pageCount
        }
    }
    val scope = rememberCoroutineScope()
    // For example, at density 4.0 a spacing of 8 dp becomes 8 × 3.6 / 4.0 = 7.2 dp. At density 3.6
    // or lower the themed spacing is used unchanged.
    val density = LocalDensity.current.density
    // Shrinks the dot spacing on very dense screens
    val indicatorSpacing = if (density > 3.6) {
        (AppTheme.spacing.indicatorSpacing.value * (3.6 / density)).dp
    } else {
        AppTheme.spacing.indicatorSpacing
    }
    Row(
        modifier = modifier
            .background(colorResource(id = R.color.tutorial_indicator_background))
            .height(AppTheme.spacing.indicatorHeight),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalPagerIndicator(
            pagerState = pagerState,
            pageCount = pageCount,
            modifier = Modifier
                .padding(start = AppTheme.spacing.paddingMedium),
            activeColor = AppTheme.colors.primary,
            inactiveColor = AppTheme.colors.secondary,
            spacing = indicatorSpacing,
        )

        FilledRoundedButton(
            onClick = {
                if (isCurrentPage) {
                    onDoneClick()
                } else {
                    // The scroll runs in a coroutine because animateScrollToPage suspends across
                    // frames. It has not yet moved currentPage when logOnNextClick runs on the
                    // next line, so the logged event belongs to the page being left.
                    scope.launch {
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    }
                    logOnNextClick()
                }
            },
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .widthIn(max = ButtonDimens.maxWidth),
            height = AppTheme.spacing.buttonHeight,
        ) {
            // The label follows the same isCurrentPage check as the click handler, so the button
            // reads Done exactly when a tap will finish.
            ButtonText(
                text = if (isCurrentPage) stringResource(R.string.global_done) else stringResource(R.string.global_stepper_next),
                style = AppTheme.typography.button.copy(
                    fontSize = AppTheme.spacing.buttonFontSize,
                    lineHeight = AppTheme.spacing.buttonLineHeight,
                ),
            )
        }
    }
}

/**
 * Owns the pager and blur state. It turns every page-level callback into a call carrying the
 * current page's DefaultScreenViewedEvent, looked up by pagerState.currentPage in carouselPages.
 */
@Composable
fun HorizontalPagerWithIndicators(
    carouselPages: List<TutorialPage>,
    onDoneClick: () -> Unit,
    onCloseClick: (DefaultScreenViewedEvent) -> Unit,
    logOnNextClick: (DefaultScreenViewedEvent) -> Unit,
    logTutorialScreen: (DefaultScreenViewedEvent) -> Unit,
) {
    // The page count is read from the list size through a lambda, so the pager always has exactly
    // one page per list entry.
    val pagerState = rememberPagerState(
        pageCount = { carouselPages.size },
    )

    // The HazeState links the pager, marked as the blur source, to the indicator bar, which is
    // drawn as a blurred child over it.
    val hazeState = remember {
        HazeState()
    }

    // System back closes the tutorial like the close button
    BackHandler {
        // BackHandler intercepts system back on every page. On a page whose event is null, the
        // press is taken and nothing else happens.
        carouselPages[pagerState.currentPage].event?.let {
            onCloseClick(it)
        }
    }

    // Keyed on currentPage, so it runs once for the first page on entry and again on every page
    // change. Swiping back to an earlier page logs that screen again.
    LaunchedEffect(pagerState.currentPage) {
        carouselPages[pagerState.currentPage].event?.let {
            logTutorialScreen(it)
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Modifier.haze marks the pager content as what gets blurred behind the indicator bar.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.haze(hazeState),
        ) { pageIndex ->
            val page = carouselPages[pageIndex]

            TutorialCarouselPage(
                title = page.title,
                image = page.image,
                backgroundImage = page.background,
                showPuraLogo = page.showPuraLogo,
            )
        }

        // The close button follows the same path as system back. It reports the current page's
        // event and does nothing when that event is null.
        CloseButton(
            onClick = {
                carouselPages[pagerState.currentPage].event?.let {
                    onCloseClick(it)
                }
            },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = AppTheme.spacing.closeButtonTopPadding),
        )

        TutorialPageIndicator(
            onDoneClick = onDoneClick,
            logOnNextClick = {
                carouselPages[pagerState.currentPage].event?.let {
                    logOnNextClick(it)
                }
            },
            pagerState = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = AppTheme.spacing.indicatorHorizontalPadding,
                    vertical = AppTheme.spacing.paddingMedium,
                )
                .hazeChild(
                    state = hazeState,
                    style = HazeStyle(
                        colorResource(id = R.color.tutorial_indicator_background),
                        AppTheme.spacing.blurRadius,
                    ),
                )
                .clip(RoundedCornerShape(AppTheme.spacing.indicatorCornerRadius)),
        )
    }
}

/**
 * Supplies the fixed tutorial content and passes the four callbacks through unchanged.
 */
@Composable
fun TutorialCarouselContent(
    onDoneClick: () -> Unit,
    onCloseClick: (DefaultScreenViewedEvent) -> Unit,
    logOnNextClick: (DefaultScreenViewedEvent) -> Unit,
    logTutorialScreen: (DefaultScreenViewedEvent) -> Unit,
) {
    // The list order sets the pager order and which screen event each page logs. Only the first
    // page shows the logo, and all eight share the same background drawable.
    val carouselPages = rememberSaveable {
        listOf(
            TutorialPage(
                title = R.string.tutorial_one_title,
                image = R.drawable.tutorial_1,
                background = R.drawable.tutorial_background,
                event = TutorialControlScreenEvent(),
                showPuraLogo = true,
            ),
            TutorialPage(
                title = R.string.tutorial_two_title,
                image = R.drawable.tutorial_2,
                background = R.drawable.tutorial_background,
                event = TutorialFragrancesScreenEvent(),
            ),
            TutorialPage(
                title = R.string.tutorial_three_title,
                image = R.drawable.tutorial_3,
                background = R.drawable.tutorial_background,
                event = TutorialSchedulesScreenEvent(),
            ),
            TutorialPage(
                title = R.string.tutorial_four_title,
                image = R.drawable.tutorial_4,
                background = R.drawable.tutorial_background,
                event = TutorialQuickActionsScreenEvent(),
            ),
            TutorialPage(
                title = R.string.tutorial_five_title,
                image = R.drawable.tutorial_5,
                background = R.drawable.tutorial_background,
                event = TutorialLightScreenEvent(),
            ),
            TutorialPage(
                title = R.string.tutorial_six_title,
                image = R.drawable.tutorial_6,
                background = R.drawable.tutorial_background,
                event = TutorialMarketplaceScreenEvent(),
            ),
            TutorialPage(
                title = R.string.tutorial_seven_title,
                image = R.drawable.tutorial_7,
                background = R.drawable.tutorial_background,
                event = TutorialIngredientsScreenEvent(),
            ),
            TutorialPage(
                title = R.string.tutorial_eight_title,
                image = R.drawable.tutorial_8,
                background = R.drawable.tutorial_background,
                event = TutorialSubscriptionScreenEvent(),
            ),
        )
    }

    // All pager, blur and back-handling behavior lives in HorizontalPagerWithIndicators. This
    // composable only chooses the pages.
    HorizontalPagerWithIndicators(
        carouselPages = carouselPages,
        onDoneClick = onDoneClick,
        onCloseClick = onCloseClick,
        logOnNextClick = logOnNextClick,
        logTutorialScreen = logTutorialScreen,
    )
}
