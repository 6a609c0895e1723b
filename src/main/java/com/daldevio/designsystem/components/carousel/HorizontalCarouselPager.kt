/*
 * Draws a full-screen carousel: a horizontal pager of pages over a grey background, a round close
 * button pinned to the top end, and a bottom stack that holds either a refresh progress indicator
 * or a fading-in continue button, followed by dot indicators. The caller owns the PagerState and
 * the page list. A single last-page flag, derived from the pager's current page, sets every page's
 * action flag and decides whether the continue button shows.
 */
package com.daldevio.designsystem.components.carousel

import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.UpdateProgressIndicatorRefresh
import com.daldevio.designsystem.components.carousel.ComposableSingletonsHorizontalCarouselPagerKt.closeIconLambda
import com.daldevio.designsystem.components.carousel.ComposableSingletonsHorizontalCarouselPagerKt.continueButtonLambda
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AccessibleAnimatedVisibility
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import androidx.compose.ui.semantics.clearAndSetSemantics

import com.daldevio.base.R

@Composable
fun HorizontalCarouselPager(
    pagerState: PagerState,
    showRefreshIndicator: Boolean,
    progress: Float,
    carouselPages: List<BaseCarouselPageData>,
    onContinueClick: () -> Unit,
    onCloseClicked: () -> Unit,
) {
    // The remember keys rebuild the derived state whenever the current page or the list changes.
    // Example: with 3 pages, currentPage 2 gives 2 + 1 == 3, which is true.
    val isLastPageState by remember(pagerState.currentPage, carouselPages) {
        derivedStateOf { pagerState.isLastPage(carouselPages) }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.grey)),
        contentAlignment = Alignment.TopStart
    ) {
        // The page index from the pager indexes carouselPages directly, so the pager's page count
        // must not exceed carouselPages.size. Every composed page gets the same hasAction value,
        // so a neighbouring page visible mid-swipe shows the current page's flag.
        HorizontalPager(
            state = pagerState, modifier = Modifier.fillMaxSize()
        ) { page ->
            CarouselPageComponent(
                imageRes = carouselPages[page].imageResource,
                title = stringResource(id = carouselPages[page].title),
                description = stringResource(id = carouselPages[page].description),
                color = carouselPages[page].textColor,
                hasSubtitle = showRefreshIndicator,
                hasAction = isLastPageState
            )
        }
        // The two padding calls add up, so the close button sits padding28 plus the status bar
        // height below the top edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = PuraTheme.globalDimens.padding28, end = PuraTheme.globalDimens.padding20)
                .padding(top = getStatusBarHeight()),
            contentAlignment = Alignment.TopEnd
        ) {
            IconButton(
                modifier = Modifier
                    .size(PuraTheme.globalDimens.space40)
                    .clip(CircleShape),
                onClick = onCloseClicked
            ) {
                closeIconLambda()
            }
        }
        // Bottom padding keeps the button and dots above the navigation bar. BottomCenter anchors
        // the Column to the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = getNavigationBarHeight()),
            contentAlignment = Alignment.BottomCenter
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // While refreshing, the progress indicator replaces the continue button entirely,
                // so the button stays hidden even on the last page.
                if (showRefreshIndicator) {
                    Column(
                        modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingNormal),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        UpdateProgressIndicatorRefresh(progress)
                        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                    }
                } else {
                    // When the button is hidden, clearAndSetSemantics removes its subtree from the
                    // semantics tree, so accessibility services do not reach a control that cannot
                    // be seen.
                    AccessibleAnimatedVisibility(
                        visible = isLastPageState,
                        modifier = if (!isLastPageState) Modifier.clearAndSetSemantics {} else Modifier,
                        enter = fadeIn()
                    ) {
                        // The disabled colours keep the text colour and only fade the white
                        // container to the semi-transparent resource.
                        FilledButton(
                            onClick = { onContinueClick() },
                            colors = ButtonColors(
                            containerColor = colorResource(id = R.color.white),
                            contentColor = PuraTheme.colors.textPrimary,
                            disabledContainerColor = colorResource(id = R.color.white_alpha_50),
                            disabledContentColor = PuraTheme.colors.textPrimary
                            )
                        ) {
                            continueButtonLambda()
                        }
                    }
                    // The gap only appears together with the button, so the dots sit closer to the
                    // bottom on earlier pages.
                    if (isLastPageState)
                        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                }
                // The dots count pagerState.pageCount, not carouselPages.size.
                PageIndicator(pagerState)
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
            }
        }
    }
}

@Composable
private fun PageIndicator(
    pagerState: PagerState
) {
    Row(
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Draws one dot per page. The current page's dot is filled white, and every other dot is
        // transparent with only its white border visible.
        repeat(pagerState.pageCount) { iteration ->
            val outlineColor = colorResource(id = R.color.white)
            val indicatorColor =
                if (pagerState.currentPage == iteration) outlineColor else Color.Transparent
            // The clip comes before the background so the fill is drawn as a circle. The border
            // takes its own CircleShape, so the outline matches the fill.
            Box(
                modifier = Modifier
                    .padding(PuraTheme.globalDimens.paddingSmall)
                    .size(dimensionResource(id = R.dimen.size_8))
                    .clip(CircleShape)
                    .background(color = indicatorColor)
                    .border(dimensionResource(id = R.dimen.carousel_page_indicator_border_width), outlineColor, CircleShape)
            )
        }
    }

}


/**
 * currentPage is zero-based, hence the + 1. With an empty list the left side is at least 1 and the
 * size is 0, so the result is false.
 */
private fun PagerState.isLastPage(carouselPages: List<BaseCarouselPageData>) = currentPage + 1 == carouselPages.size
