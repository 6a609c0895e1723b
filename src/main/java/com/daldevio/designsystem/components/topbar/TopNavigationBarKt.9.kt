package com.daldevio.designsystem.components.topbar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout

import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer

import unnamed.ColorRes2
import unnamed.DimenRes

// Transparent top navigation bar. Lays out the back, title, close and action buttons inside a
// constraint layout and, when not transparent, draws circle backgrounds behind the buttons.
@Composable
fun TopNavigationTransparentBar(
    modifier: Modifier = Modifier,
    onCloseButtonClicked: (() -> Unit)? = null,
    onBackButtonClicked: (() -> Unit)? = null,
    @DrawableRes rightCustomActionButtonIcon: Int? = null,
    onRightCustomActionButtonClicked: (() -> Unit)? = null,
    navBarTitleText: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    tintColor: Color = PuraTheme.colors.onSurface,
    surfaceColor: Color = colorResource(ColorRes2.white),
    isTransparent: Boolean = true,
    isButtonWithCircleBackground: Boolean = true,
    @DrawableRes secondRightCustomActionButtonIcon: Int? = null,
    onSecondRightCustomActionButtonClicked: (() -> Unit)? = null,
    shouldShowSecondRightCustomActionButton: Boolean = false,
) {
    // This single debouncer is shared by the back, close and second right buttons.
    val clickDebouncer = rememberClickDebouncer()

    // The bar fills with surfaceColor only when isTransparent is false. The same color fills the
    // button circles.
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .background(
                if (isTransparent.not()) {
                    surfaceColor
                } else {
                    Color.Transparent
                }
            )
    ) {
        val (backButton, titleText, closeButton, rightCustomButton, secondRightCustomButton) = createRefs()
        // These guidelines sit at 2% of the bar's width from each edge. On a 400px-wide bar that
        // is 8px in.
        val barlineStart = createGuidelineFromStart(0.02f)
        val barlineEnd = createGuidelineFromEnd(0.02f)
        val titleTextBarlinePadding = dimensionResource(DimenRes.padding_xlarge)
        // This value is used as the circle's radius in drawCircle, so a 20dp value gives a 40dp
        // circle.
        val buttonBgCircleSize = dimensionResource(DimenRes.top_navigation_bar_button_bg_circle_radius)


        onBackButtonClicked?.let { onBackButtonClicked ->
            BackButton(
                modifier = Modifier
                    .constrainAs(backButton) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(barlineEnd)
                    }
                    .drawBehind {
                        // Circles are drawn only when the bar is opaque and the flag is set. With
                        // the default isTransparent = true, no circle is ever drawn.
                        if (!isTransparent && isButtonWithCircleBackground) {
                            drawCircle(
                                color = surfaceColor,
                                radius = buttonBgCircleSize.toPx(),
                            )
                        }
                    },
                onClick = clickDebouncer.debounceClickEvent(onBackButtonClicked),
                tint = tintColor
            )
        }

        // The default empty title composes no Text at all.
        if (navBarTitleText.isNotEmpty()) {
            Text(
                modifier = Modifier
                    .constrainAs(titleText) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        // Equal margins on both sides keep the title centered between the bar's
                        // edges. The single line ellipsizes instead of running into the buttons'
                        // area.
                        start.linkTo(parent.start, margin = titleTextBarlinePadding)
                        end.linkTo(parent.end, margin = titleTextBarlinePadding)
                    }
                    .padding(
                        PaddingValues(
                            vertical = dimensionResource(DimenRes.padding_normal),
                            horizontal = dimensionResource(DimenRes.padding_normal)
                        )
                    ),
                text = navBarTitleText,
                style = navBarTitleTextStyle.copy(color = tintColor),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // The close button is composed only when no right action callback is passed, since both
        // would be constrained to the same right-hand slot. A right callback without an icon still
        // hides the close button, even though the right button then doesn't appear.
        if (onRightCustomActionButtonClicked == null)
            onCloseButtonClicked?.let { onCloseButtonClicked ->
                CloseButton(
                    modifier = Modifier
                        .constrainAs(closeButton) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(barlineStart)
                            end.linkTo(parent.end)

                        }
                        .drawBehind {
                            if (!isTransparent && isButtonWithCircleBackground) {
                                drawCircle(
                                    color = surfaceColor,
                                    radius = buttonBgCircleSize.toPx(),
                                )
                            }
                        },
                    onClick = clickDebouncer.debounceClickEvent(onCloseButtonClicked),
                    tint = tintColor
                )
            }

        // All three conditions must hold. This button is anchored to the start of the right custom
        // button.
        if (shouldShowSecondRightCustomActionButton && null != secondRightCustomActionButtonIcon && onSecondRightCustomActionButtonClicked != null) {
            IconButton(
                onClick = clickDebouncer.debounceClickEvent(onSecondRightCustomActionButtonClicked),
                modifier = Modifier
                    .size(dimensionResource(DimenRes.top_navigation_bar_button_size))
                    .constrainAs(secondRightCustomButton) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(rightCustomButton.start)
                    },
            ) {
                PaddedIconComposable(
                    iconResourceId = secondRightCustomActionButtonIcon, tintColor = tintColor
                )
            }


        }

        // The right action button needs both an icon and a callback. Its click handler is passed
        // straight through rather than through clickDebouncer.
        if (null != rightCustomActionButtonIcon)
            onRightCustomActionButtonClicked?.let { onRightCustomActionButtonClicked ->
                IconButton(onClick = onRightCustomActionButtonClicked,
                    modifier = Modifier
                        .constrainAs(rightCustomButton) {
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(barlineStart)
                            end.linkTo(parent.end)
                        }
                        .drawBehind {
                            if (!isTransparent && isButtonWithCircleBackground) {
                                drawCircle(
                                    color = surfaceColor,
                                    radius = buttonBgCircleSize.toPx(),
                                )
                            }
                        },
                ) {
                    TransparentIconComposable(
                        iconResourceId = rightCustomActionButtonIcon,
                        tintColor = tintColor
                    )
                }

            }
    }
}
