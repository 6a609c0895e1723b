/*
 * Draws a top bar whose height follows a pixel height held in a CollapsibleTopBarResizeState. It
 * swaps between a large bottom-anchored title with optional corner buttons and a compact centred
 * title with optional side buttons. CollapsibleTopBar reads the state's collapsed, expanded and
 * current pixel heights and converts them to dp with the current density. It picks which title to
 * show by comparing the current height with half the expanded height. The layout is a
 * ConstraintLayout sized to the current height, so the expanded title rides the bottom edge while
 * the compact row stays in a fixed band at the top; the state is only read here, and whatever
 * changes its current height drives every switch and fade.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.daldevio.designsystem.theme.ITCGaramondStdLtCond
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Collapsible main top bar composable
 * @param title The title to display
 * @param topBarResizeState The state of the top bar
 * @param modifier The modifier to apply to the top bar
 * @param leftButtonInCollapsedState The left button to display in the collapsed state
 * @param rightButtonInCollapsedState The right button to display in the collapsed state
 * @param leftButtonInExpandedState The left button to display in the expanded state
 * @param rightButtonInExpandedState The right button to display in the expanded state
 */
@Composable
fun CollapsibleTopBar(
    title: String,
    topBarResizeState: CollapsibleTopBarResizeState,
    modifier: Modifier = Modifier,
    leftButtonInExpandedState: (@Composable () -> Unit)? = null,
    leftButtonInCollapsedState: (@Composable () -> Unit)? = null,
    rightButtonInExpandedState: (@Composable () -> Unit)? = null,
    rightButtonInCollapsedState: (@Composable () -> Unit)? = null,
) {
    // Heights
    val collapsedHeightDp = LocalDensity.current.run {
        // The collapsed height only places a guideline, so the compact title and buttons stay in a
        // band of this height at the top whatever the current height is.
        topBarResizeState.collapsedTopBarPx.toDp()
    }

    val expandedHeightPx = topBarResizeState.expandedTopBarPx
    // Half the expanded height, not a point between the collapsed and expanded heights; for
    // example, an expanded height of 300px gives a 150px threshold whatever the collapsed height
    // is.
    val almostCollapsedThresholdPx = expandedHeightPx / 2

    val currentHeightDp = LocalDensity.current.run {
        // Read on each recomposition, so the bar's height follows the state's current height.
        topBarResizeState.appBarHeightPx.toDp()
    }

    // Keyed on the current height, so the remembered derived state is rebuilt whenever that height
    // changes; it is true only when the height is strictly below the threshold.
    val isTopBarAlmostCollapsed by remember(
        topBarResizeState.appBarHeightPx
    ) {
        derivedStateOf {
            isTitleBelowThreshold(topBarResizeState, almostCollapsedThresholdPx)
        }
    }

    // The caller's modifier comes first, and the height and full width are appended after it.
    val mainConstraintSetModifier = modifier
        .height(currentHeightDp)
        .fillMaxWidth()

    ConstraintLayout(
        modifier = mainConstraintSetModifier
    ) {
        // All six references are created even when a button lambda is null; the unused ones are
        // never constrained.
        val (
            titleExpanded,
            titleCollapsed,
            leftButtonExpanded,
            leftButtonCollapsed,
            rightButtonExpanded,
            rightButtonCollapsed
        ) = createRefs()
        // Bottom edge of the collapsed bar area
        val currentTopBarHeight = createGuidelineFromTop(collapsedHeightDp)

        val marginLarge = PuraTheme.globalDimens.paddingLarge

        val marginNormal = PuraTheme.globalDimens.paddingNormal

        val titleExpandedBottomMargin = PuraTheme.globalDimens.paddingXsmall

        val buttonPaddingTop = PuraTheme.globalDimens.paddingSmall

        // Title expanded
        if (!isTopBarAlmostCollapsed) {
            // Shown while the height is at or above the threshold; with an expanded height of
            // 300px, that is from 150px up to 300px.
            Text(
                modifier = Modifier.constrainAs(titleExpanded) {
                    end.linkTo(parent.end, margin = marginLarge)

                    start.linkTo(parent.start, margin = marginLarge)

                    // Anchored to the parent's bottom, so as the bar shrinks the title moves up
                    // with the bottom edge instead of keeping a fixed offset from the top.
                    bottom.linkTo(parent.bottom, margin = titleExpandedBottomMargin)

                    // Width spans the space between the two margins, so a long title is cut with
                    // an ellipsis on one line rather than widening the bar.
                    width = Dimension.fillToConstraints
                },
                text = title,
                fontFamily = ITCGaramondStdLtCond,
                letterSpacing = PuraTheme.globalDimens.mainTopBarExpandedTitleLetterSpacing,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PuraTheme.typography.headerLarge
            )
        }

        // Title collapsed
        if (isTopBarAlmostCollapsed) {
            // Shown only below the threshold, for example at 149px with an expanded height of
            // 300px; the two titles hinge on the same boolean, so they are never composed
            // together.
            Text(
                modifier = Modifier.constrainAs(titleCollapsed) {
                    // Links to the collapsed left button's end only when that lambda is non-null,
                    // because otherwise that reference is never placed by any composable.
                    start.linkTo(
                        if (leftButtonInCollapsedState != null) {
                            leftButtonCollapsed.end
                        } else {
                            parent.start
                        },
                        margin = marginNormal
                    )

                    // Mirrors the start link: it uses the collapsed right button's start only when
                    // that button is supplied, so with both buttons absent the title spans the
                    // parent between the normal margins.
                    end.linkTo(
                        if (rightButtonInCollapsedState != null) {
                            rightButtonCollapsed.start
                        } else {
                            parent.end
                        },
                        margin = marginNormal
                    )

                    // Linking the top to the parent and the bottom to the guideline centres the
                    // title vertically inside the collapsed band, not inside the whole current
                    // height.
                    bottom.linkTo(currentTopBarHeight)
                    top.linkTo(parent.top)

                    width = Dimension.fillToConstraints
                },
                text = title,
                fontSize = PuraTheme.globalDimens.mainTopBarCollapsedTitleSize,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PuraTheme.typography.toolbar
            )
        }

        // Left button expanded
        if (leftButtonInExpandedState != null) {
            // Visible only while the current height equals the expanded height exactly, so the
            // first pixel of collapse starts the 200ms fade-out; the fade-in uses the default
            // animation spec.
            AnimatedVisibility(
                visible = topBarResizeState.appBarHeightPx == expandedHeightPx,
                modifier = Modifier.constrainAs(leftButtonExpanded) {
                    top.linkTo(parent.top, margin = buttonPaddingTop)

                    start.linkTo(parent.start)
                },
                enter = fadeIn(initialAlpha = 0.0f),
                exit = fadeOut(
                    animationSpec = tween(
                        durationMillis = 200,
                        delayMillis = 0,
                        easing = FastOutSlowInEasing
                    ),
                    targetAlpha = 0.0f
                ),
                label = "leftButtonAnimationExpanded"
            ) {
                leftButtonInExpandedState()
            }
        }

        // Left button collapsed
        if (leftButtonInCollapsedState != null) {
            // Uses <= while the collapsed title uses <, so at exactly the threshold (150px with an
            // expanded height of 300px) these buttons fade in while the expanded title is still
            // shown.
            AnimatedVisibility(
                visible = topBarResizeState.appBarHeightPx <= almostCollapsedThresholdPx,
                modifier = Modifier.constrainAs(leftButtonCollapsed) {
                    start.linkTo(parent.start)

                    top.linkTo(parent.top)
                    // Centred vertically in the collapsed band in the same way as the collapsed
                    // title, so the buttons and title line up in one row.
                    bottom.linkTo(currentTopBarHeight)
                },
                enter = fadeIn(
                    animationSpec = tween(
                        durationMillis = 300,
                        delayMillis = 50,
                        easing = LinearOutSlowInEasing
                    ),
                    initialAlpha = 0.0f
                ),
                exit = fadeOut(
                    animationSpec = tween(
                        durationMillis = 400,
                        delayMillis = 0,
                        easing = FastOutSlowInEasing
                    ),
                    targetAlpha = 0.0f
                ),
                label = "leftButtonAnimationCollapsed"
            ) {
                leftButtonInCollapsedState()
            }

        }

        // Right button expanded
        if (rightButtonInExpandedState != null) {
            // Follows the same exact-equality rule as the left expanded button, mirrored to the
            // top-end corner.
            AnimatedVisibility(
                visible = topBarResizeState.appBarHeightPx == expandedHeightPx,
                modifier = Modifier.constrainAs(rightButtonExpanded) {
                    top.linkTo(parent.top, margin = buttonPaddingTop)

                    end.linkTo(parent.end)
                },
                enter = fadeIn(initialAlpha = 0.0f),
                exit = fadeOut(
                    animationSpec = tween(
                        durationMillis = 200,
                        delayMillis = 0,
                        easing = FastOutSlowInEasing
                    ),
                    targetAlpha = 0.0f
                ),
                label = "rightButtonAnimationExpanded"
            ) {
                rightButtonInExpandedState()
            }
        }

        // Right button collapsed
        if (rightButtonInCollapsedState != null) {
            // Follows the same <= threshold rule as the left collapsed button, but its fade-out
            // lasts 200ms rather than 400ms.
            AnimatedVisibility(
                visible = topBarResizeState.appBarHeightPx <= almostCollapsedThresholdPx,
                modifier = Modifier.constrainAs(rightButtonCollapsed) {
                    end.linkTo(parent.end)

                    top.linkTo(parent.top)
                    bottom.linkTo(currentTopBarHeight)
                },
                enter = fadeIn(
                    animationSpec = tween(
                        durationMillis = 300,
                        delayMillis = 50,
                        easing = LinearOutSlowInEasing
                    ),
                    initialAlpha = 0.0f
                ),
                exit = fadeOut(
                    animationSpec = tween(
                        durationMillis = 200,
                        delayMillis = 0,
                        easing = FastOutSlowInEasing
                    ),
                    targetAlpha = 0.0f
                ),
                label = "rightButtonAnimationCollapsed"
            ) {
                rightButtonInCollapsedState()
            }
        }
    }
}

/**
 * Helper to check if the top bar is below the threshold
 *
 * @param topBarResizeState The state of the top bar
 * @param almostCollapsedThresholdPx The threshold to check against
 */
private fun isTitleBelowThreshold(
    topBarResizeState: CollapsibleTopBarResizeState,
    almostCollapsedThresholdPx: Float
) = topBarResizeState.appBarHeightPx < almostCollapsedThresholdPx
