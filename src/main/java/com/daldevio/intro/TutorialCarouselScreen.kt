/*
 * Shows a swipeable tutorial of eight fixed pages, each with a title, an illustration and a
 * background. A close button and a blurred bottom bar, with page dots and an advance-or-finish
 * button, sit on top of the pages. TutorialCarouselScreen connects the callbacks to a Koin view
 * model for analytics, TutorialCarouselContent builds the page list, and
 * HorizontalPagerWithIndicators owns the PagerState that the pages, back handler, close button and
 * TutorialPageIndicator all read. Each analytics callback uses the screen event of the page that
 * is current when it fires, and is skipped if that page has none. The pager is the blur source and
 * the indicator the blur effect, so they share one haze state.
 */
package com.daldevio.intro

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialControlScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialFragrancesScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialIngredientsScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialLightScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialMarketplaceScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialQuickActionsScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialSchedulesScreenEvent
import com.daldevio.base.analytics.ScreenEvents.TutorialSubscriptionScreenEvent
import com.daldevio.base.analytics.TutorialClosed
import com.daldevio.base.analytics.TutorialCompleted
import com.daldevio.base.analytics.TutorialNextTapped
import com.daldevio.baseui.viewmodel.DefaultEmptyViewModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.FilledRoundedButton
import com.daldevio.designsystem.components.HorizontalPagerIndicator
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.theme.ITCGaramondStdLtCond
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight

import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

import androidx.activity.compose.BackHandler as BackHandlerEffect
import dev.chrisbanes.haze.HazeState as BackgroundBrush
import com.daldevio.base.R
import dev.chrisbanes.haze.LocalHazeStyle as LocalBlurStyle
import dev.chrisbanes.haze.hazeSource as blurSource

/**
 * Fixes the page content and hands it, with all four callbacks unchanged, to the pager composable.
 */
@Composable
internal fun TutorialCarouselContent(
    onDoneClick: () -> Unit,
    onCloseClick: (DefaultScreenViewedEvent) -> Unit,
    logOnNextClick: (DefaultScreenViewedEvent) -> Unit,
    logTutorialScreen: (DefaultScreenViewedEvent) -> Unit,
) {
    // List order is pager order: index 0 is the only page with showLogo set, and every page uses
    // the same background drawable, so TutorialCarouselPage always takes its painted-background
    // branch here.
    val carouselPages =
        rememberSaveable {
            listOf(
                TutorialPage(
                    R.string.tutorial_one_title,
                    R.drawable.tutorial_1,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialControlScreenEvent(),
                    showLogo = true,
                ),
                TutorialPage(
                    R.string.tutorial_two_title,
                    R.drawable.tutorial_2,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialFragrancesScreenEvent(),
                ),
                TutorialPage(
                    R.string.tutorial_three_title,
                    R.drawable.tutorial_3,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialSchedulesScreenEvent(),
                ),
                TutorialPage(
                    R.string.tutorial_four_title,
                    R.drawable.tutorial_4,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialQuickActionsScreenEvent(),
                ),
                TutorialPage(
                    R.string.tutorial_five_title,
                    R.drawable.tutorial_5,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialLightScreenEvent(),
                ),
                TutorialPage(
                    R.string.tutorial_six_title,
                    R.drawable.tutorial_6,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialMarketplaceScreenEvent(),
                ),
                TutorialPage(
                    R.string.tutorial_seven_title,
                    R.drawable.tutorial_7,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialIngredientsScreenEvent(),
                ),
                TutorialPage(
                    R.string.tutorial_eight_title,
                    R.drawable.tutorial_8,
                    R.drawable.tutorial_background,
                    screenEvent = TutorialSubscriptionScreenEvent(),
                ),
            )
        }
    HorizontalPagerWithIndicators(carouselPages, onDoneClick, onCloseClick, logOnNextClick, logTutorialScreen)
}

@Composable
fun HorizontalPagerWithIndicators(
    carouselPages: List<TutorialPage>,
    onDoneClick: () -> Unit,
    onCloseClick: (DefaultScreenViewedEvent) -> Unit,
    logOnNextClick: (DefaultScreenViewedEvent) -> Unit,
    logTutorialScreen: (DefaultScreenViewedEvent) -> Unit,
) {
    // The page count is read through a lambda over the list, giving 8 pages with indices 0 to 7.
    val pagerState = rememberPagerState(pageCount = { carouselPages.size })
    // One state shared by the blurred pager content and the indicator's blur effect.
    val hazeState = remember { BackgroundBrush() }
    // Passed positionally as background colour, tint, blur radius and a zero noise factor;
    // provided below as the local style, so hazeEffect picks it up without an explicit style
    // argument.
    val hazeLocalStyle =
        HazeStyle(
            colorResource(R.color.tutorial_bg_color),
            HazeTint(colorResource(R.color.tutorial_indicator_background)),
            PuraTheme.globalDimens.blurRadius20,
            0f,
        )
    // A system back press ends the tutorial through the same path as the close button, reporting
    // the current page's event; if that page has no event, the press is consumed and nothing
    // happens.
    BackHandlerEffect {
        carouselPages[pagerState.currentPage].screenEvent?.let { onCloseClick(it) }
    }

    // Keyed on the current page, so one screen view is logged on first composition for page 0 and
    // again each time the settled page changes, including when the user swipes back to a page
    // already seen.
    LaunchedEffect(pagerState.currentPage) {
        carouselPages[pagerState.currentPage].screenEvent?.let { logTutorialScreen(it) }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        CompositionLocalProvider(LocalBlurStyle provides hazeLocalStyle) {
            // The pager is marked as the blur source, so the indicator bar drawn over its bottom
            // edge blurs whatever page content lies beneath it.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.blurSource(hazeState),
            ) { page ->
                TutorialCarouselPage(
                    title = carouselPages[page].title,
                    imageResource = carouselPages[page].imageResource,
                    backgroundImageResource = carouselPages[page].backgroundImageResource,
                    showLogo = carouselPages[page].showLogo,
                )
            }

            // The two top paddings add up, placing the button a small gap below the status bar
            // height.
            CloseButton(
                onClick = { carouselPages[pagerState.currentPage].screenEvent?.let { onCloseClick(it) } },
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = PuraTheme.globalDimens.paddingSmall)
                        .padding(top = getStatusBarHeight()),
            )

            // The indicator gets its own lambda that looks up the current page's event only when
            // tapped, so TutorialPageIndicator needs no access to the page list.
            TutorialPageIndicator(
                onDoneClick = onDoneClick,
                logOnNextClick = { carouselPages[pagerState.currentPage].screenEvent?.let { logOnNextClick(it) } },
                pagerState = pagerState,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = getNavigationBarHeight())
                        .padding(
                            horizontal = PuraTheme.globalDimens.paddingXlarge,
                            vertical = PuraTheme.globalDimens.paddingLarge,
                        ).clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadius32))
                        // Layered on top so its background blurs via the same shared state.
                        .hazeEffect(hazeState),
            )
        }
    }
}

/**
 * Renders the content at normal font scale and at 1.4 times font scale on the same device, plus
 * the multi-size preview set, with no-op callbacks.
 */
@MultipleScreenSizePreview
@Composable
@Preview(
    name = "PIXEL_4_LARGE_FONT",
    showBackground = true,
    device = Devices.PIXEL_4,
    fontScale = 1.4f,
)
@Preview(name = "PIXEL_4", showBackground = true, device = Devices.PIXEL_4)
fun TutorialCarouselContentPreview() {
    PuraTheme {
        TutorialCarouselContent(
            onDoneClick = { },
            onCloseClick = { },
            logOnNextClick = { },
            logTutorialScreen = { },
        )
    }
}

/**
 * Draws one page: an optional logo or a fixed spacer, the title text, and an illustration that
 * fills the remaining column height.
 */
@Composable
fun TutorialCarouselPage(
    title: Int,
    imageResource: Int,
    backgroundImageResource: Int? = null,
    showLogo: Boolean = false,
) {
    val backgroundColor = colorResource(R.color.citrus_carousel)
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .let {
                    // A background image is stretched to the full page with FillBounds, ignoring
                    // its aspect ratio; only a null resource falls back to the solid colour.
                    if (backgroundImageResource != null) {
                        it.paint(
                            painterResource(id = backgroundImageResource),
                            contentScale = ContentScale.FillBounds,
                        )
                    } else {
                        it.background(backgroundColor)
                    }
                },
    ) {
        Column(
            modifier =
                Modifier
                    .padding(PuraTheme.globalDimens.paddingLarge)
                    .padding(top = getStatusBarHeight()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the logo page tints the logo with the theme's onBackground colour; other pages
            // put a fixed 30dp spacer in its place.
            if (showLogo) {
                Image(
                    painter = painterResource(R.drawable.ic_pura_logo),
                    contentDescription = stringResource(id = R.string.cd_pura_logo_image),
                    colorFilter = ColorFilter.tint(PuraTheme.colors.onBackground),
                    modifier =
                        Modifier.size(
                            width = PuraTheme.globalDimens.tutorialLogoWidth,
                            height = PuraTheme.globalDimens.tutorialLogoHeight,
                        ),
                )
            } else {
                Spacer(Modifier.height(30.dp))
            }
            Text(
                text = stringResource(id = title),
                textAlign = TextAlign.Start,
                fontFamily = ITCGaramondStdLtCond,
                style =
                    PuraTheme.typography.headerLarge.copy(
                        fontSize = fontDimenResource(R.dimen.font_size_tutorial_header),
                        lineHeight = fontDimenResource(R.dimen.line_height_headline_medium),
                        fontWeight = FontWeight.Light,
                    ),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = PuraTheme.globalDimens.paddingLarge),
            )
            // The weight takes the height left after the logo and title, and the bottom padding
            // adds the navigation bar height so the image stays clear of the bottom band where the
            // indicator row overlays the page.
            Image(
                painter = painterResource(id = imageResource),
                contentDescription = stringResource(id = R.string.cd_tutorial_image),
                modifier =
                    Modifier
                        .weight(1f)
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = PuraTheme.globalDimens.padding64 + getNavigationBarHeight()),
                contentScale = ContentScale.FillHeight,
            )
        }
    }
}

/**
 * The analytics are sent through the Koin view model and navigation goes to onDoneClick; Done logs
 * TutorialCompleted, and closing logs TutorialClosed with the current page's event.
 */
@Composable
fun TutorialCarouselScreen(
    onDoneClick: () -> Unit,
    model: DefaultEmptyViewModel = koinViewModel(),
) {
    // Closing also calls onDoneClick, so leaving early and finishing lead to the same destination
    // and differ only in the event logged.
    val finishTutorial = { onDoneClick() }
    TutorialCarouselContent(
        onDoneClick = {
            model.logEvent(TutorialCompleted())
            onDoneClick()
        },
        onCloseClick = {
            model.logEvent(TutorialClosed(it))
            finishTutorial()
        },
        logOnNextClick = { model.logEvent(TutorialNextTapped(it)) },
        logTutorialScreen = { model.logScreenEvent(it) },
    )
}

/**
 * Draws the dot row and the single action button, which either scrolls to the next page or, on the
 * last page, calls onDoneClick.
 */
@Composable
fun TutorialPageIndicator(
    onDoneClick: () -> Unit,
    logOnNextClick: () -> Unit,
    pagerState: PagerState,
    modifier: Modifier = Modifier,
) {
    val pageCount = pagerState.pageCount
    val page = pagerState.currentPage
    // Keyed on page count and current page so the derived state is rebuilt when either changes;
    // with 8 pages it is true only at index 7, because 7 + 1 == 8.
    val isLastPage =
        remember(pageCount, page) {
            derivedStateOf { pagerState.currentPage + 1 == pageCount }
        }
    // Scope tied to this composition, so a scroll still running when the indicator leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()

    // Density is the number of pixels per dp, for example 3.0 on a screen with 3 pixels per dp.
    val screenDensity = LocalDensity.current.density.toDouble()

    // Tighten the indicator spacing on very dense screens.
    val pagerIndicatorOffset =
        if (screenDensity > 3.6) {
            // Shrinks the spacing in proportion to density above 3.6: if paddingNormal were 16dp
            // at density 4.0, spacing would be 16 × 3.6 / 4.0 = 14.4dp. At 3.6 or below, it stays
            // at paddingNormal.
            Dp((PuraTheme.globalDimens.paddingNormal.value * (3.6 / screenDensity)).toFloat())
        } else {
            PuraTheme.globalDimens.paddingNormal
        }
    // The caller's modifier comes first, so its padding and rounded clip enclose this background
    // colour as well as the blur effect.
    Row(
        modifier =
            modifier
                .background(colorResource(R.color.tutorial_indicator_background))
                .height(PuraTheme.globalDimens.tutorialIndicatorHeight),
        horizontalArrangement = Arrangement.Absolute.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalPagerIndicator(
            pagerState = pagerState,
            pageCount = pageCount,
            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingLarge),
            activeColor = PuraTheme.colors.onBackground,
            inactiveColor = PuraTheme.colors.background,
            spacing = pagerIndicatorOffset,
        )
        // The button reads isLastPage when tapped, not the value from the last composition, so a
        // swipe that has just reached the last page still makes the tap finish.
        FilledRoundedButton(
            onClick = {
                if (isLastPage.value) {
                    onDoneClick()
                } else {
                    // Scrolling is a suspend animation, so it runs in the remembered scope; the
                    // target is the current index plus one, and the last-page check keeps it below
                    // the page count.
                    scope.launch {
                        pagerState.animateScrollToPage(pagerState.currentPage + 1)
                    }
                    // The next tap is logged only on non-last pages, and the event is looked up
                    // from the pager's current page at the moment the lambda runs.
                    logOnNextClick()
                }
            },
            modifier =
                Modifier
                    .align(Alignment.CenterVertically)
                    .widthIn(max = PuraButtonDefaults.buttonSmallWidth),
            contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone),
        ) {
            // The label follows the same last-page state as the click handler, so the text and the
            // action always match.
            val buttonText =
                if (isLastPage.value) {
                    stringResource(id = R.string.global_done)
                } else {
                    stringResource(id = R.string.global_stepper_next)
                }
            ButtonText(
                buttonText,
                style =
                    PuraTheme.typography.button.copy(
                        fontSize = PuraTheme.globalDimens.fontSizeChip,
                        lineHeight = PuraTheme.globalDimens.lineHeightChip,
                    ),
            )
        }
    }
}
