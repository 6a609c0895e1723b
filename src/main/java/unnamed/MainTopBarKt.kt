/*
 * Draws a top bar whose height in pixels comes from the caller. It compares that height with the
 * theme's maximum bar height to choose between a large title and a compact title. It also fades in
 * one of two caller-supplied action buttons, depending on how far the bar has shrunk. On the
 * Immersive, Fullscreen and Overlay pages nothing is drawn. ContentPaddingBehindTopBar is a plain
 * full-width coloured strip.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Draws an empty full-width box of the given height and colour; with the default height of 0 it
 * takes no space.
 */
@Composable
fun ContentPaddingBehindTopBar(height: Dp = 0.dp, color: Color = AppTheme.colors.background) {

    Box(
        modifier = Modifier
            .background(color = color)
            .height(height)
            .fillMaxWidth()
    ) {}
}

// topBarHeight is given in pixels
@Composable
fun MainTopBar(
    navItems: List<NavItem>,
    pagerState: PagerState,
    topBarHeight: Float,
    modifier: Modifier,
    actionButtonInExpandedState: @Composable () -> Unit,
    actionButtonInCollapsedState: @Composable () -> Unit
) {
    // The theme dimension is converted from dp to pixels so it can be compared directly with
    // topBarHeight, which is in pixels.
    val topBarMaxHeight = with(LocalDensity.current) { AppTheme.dimens.topBarMaxHeight.toPx() }
    // true once the bar has shrunk below half of its maximum height
    val topBarState by remember(topBarHeight) {
        // Because the block is keyed on topBarHeight, it is recomputed for each new height. With a
        // maximum of 400 px, a height of 199 gives true (compact) and 200 gives false (large).
        derivedStateOf { topBarHeight < (topBarMaxHeight / 2) }
    }

    // indexOf returns -1 for an item missing from navItems, so a missing item never matches a real
    // page.
    if (pagerState.currentPage != navItems.indexOf(NavItem.Immersive) &&
        pagerState.currentPage != navItems.indexOf(NavItem.Fullscreen) &&
        pagerState.currentPage != navItems.indexOf(NavItem.Overlay)
    ) {

        // If currentPage is outside navItems, the index exception is caught and the title falls
        // back to an empty string.
        val currentPageTitle = try {
            navItems[pagerState.currentPage].titleRes
        } catch (e: Exception) {
            null
        }
        val title = if (currentPageTitle != null) stringResource(currentPageTitle) else ""

        // The caller's modifier, such as a background, is applied only in the compact state; the
        // large state replaces it with a transparent background. The pixel height is converted
        // back to dp for layout.
        Box(
            modifier = (if (topBarState) modifier else Modifier.background(Color.Transparent))
                .height(with(LocalDensity.current) { topBarHeight.toDp() })
                .fillMaxWidth(),
            contentAlignment = Alignment.BottomStart
        ) {

            if (!topBarState) {
                Text(
                    text = title,
                    modifier = Modifier.padding(
                        start = AppTheme.dimens.contentPadding,
                        bottom = AppTheme.dimens.topBarBottomPadding
                    ),
                    fontSize = AppTheme.dimens.expandedTitleTextSize,
                    fontWeight = FontWeight.Light,
                    fontFamily = titleFontFamily,
                    letterSpacing = AppTheme.dimens.expandedTitleLetterSpacing,
                    lineHeight = AppTheme.dimens.expandedTitleTextSize,
                    style = AppTheme.typography.titleLarge
                )
            } else {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = AppTheme.dimens.topBarBottomPadding)
                ) {
                    Text(
                        text = title,
                        fontSize = AppTheme.dimens.collapsedTitleTextSize,
                        style = AppTheme.typography.headlineMedium
                    )
                }
            }

            // This uses exact float equality, so the expanded button shows only when the bar is at
            // exactly full height; any partial collapse fades it out over 200 ms.
            AnimatedVisibility(
                visible = topBarHeight == topBarMaxHeight,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = AppTheme.dimens.contentPadding)
                    .padding(bottom = AppTheme.dimens.actionButtonPadding)
                    .wrapContentSize(),
                enter = fadeIn(),
                exit = fadeOut(
                    animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing)
                ),
                label = "actionButtonAnimationExpanded"
            ) {
                actionButtonInExpandedState()
            }

            // This appears 5 px below the half-height switch point. With a maximum of 400 px it is
            // visible at 195 px or less, so between 195 and 200 px the compact title shows without
            // a button. Between 200 and 400 px neither button shows. Its fade-in starts 100 ms
            // late and lasts 500 ms.
            AnimatedVisibility(
                visible = topBarHeight <= topBarMaxHeight / 2 - 5,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = AppTheme.dimens.actionButtonPadding)
                    .padding(bottom = AppTheme.dimens.topBarBottomPadding)
                    .wrapContentSize(),
                enter = fadeIn(
                    animationSpec = tween(durationMillis = 500, delayMillis = 100, easing = LinearOutSlowInEasing)
                ),
                exit = fadeOut(
                    animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing)
                ),
                label = "actionButtonAnimationCollapsed"
            ) {
                actionButtonInCollapsedState()
            }
        }
    }

}
