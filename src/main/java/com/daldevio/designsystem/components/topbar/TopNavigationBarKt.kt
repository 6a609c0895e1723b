/*
 * Renders the app's top navigation bars as stateless Compose functions, each a full-width
 * ConstraintLayout whose children are placed against fractional guidelines near the edges and
 * against the parent's top, bottom or centre. Callers choose the optional pieces purely by what
 * they pass: a null callback, a null icon or an empty title string leaves that child out of
 * composition, with no placeholder kept. Most bars route back, close or action clicks through a
 * remembered click debouncer before invoking them, while some buttons receive their callback
 * directly. Several bars tint title and icons from one shared colour argument, and the preview
 * functions render sample configurations inside PuraTheme.
 */
package com.daldevio.designsystem.components.topbar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import unnamed.R.dimen
import com.daldevio.designsystem.components.CloseButton
import unnamed.R
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.Dimension
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.ProgressPlaceholderSmallNoFullScreen
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.utility.ButtonDetails
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.ui.res.colorResource
import com.daldevio.designsystem.utility.ClickDebouncer
import androidx.compose.ui.draw.drawBehind

// Top bar that lays out an optional back button, the centred title and the right-hand action buttons.
@Composable
fun TopNavigationBar(
    modifier: Modifier = Modifier,
    @DrawableRes rightActionButtonIcon: Int,
    @DrawableRes secondRightActionButtonIcon: Int? = null,
    onRightActionButtonClicked: () -> Unit,
    onBackButtonClicked: (() -> Unit)? = null,
    onSecondRightActionButtonClicked: (() -> Unit)? = null,
    navBarTitleText: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    navBarTitleColor: Color = PuraTheme.colors.onSurface,
    shouldShowSecondRightActionButton: Boolean = false,
) {
    // One debouncer is remembered for the whole bar and shared by the back and second right
    // buttons. It is given an explicit 1000 ms setting, where the other bars rely on
    // rememberClickDebouncer's default.
    val debouncer = rememberClickDebouncer(debounceTimeMillis = 1000L)

    ConstraintLayout(
        modifier = modifier.fillMaxWidth(),
    ) {
        // All four references are created even when a child is skipped. The title and the second
        // right button link to the right action button's reference, and that button is composed
        // unconditionally, so it is the anchor the trailing side hangs from.
        val (backButtonRef, titleRef, rightActionButtonRef, rightActionButtonRightRef) = createRefs()
        // Keep the outer buttons slightly inset from the screen edges.
        val startGuideline = createGuidelineFromStart(0.02f)
        val endGuideline = createGuidelineFromEnd(0.02f)

        // The back button exists only when a back callback is supplied. Its click goes through
        // debouncer.debounce rather than calling the callback directly.
        if (onBackButtonClicked != null) {
            BackButton(
                onClick = {
                    debouncer.debounce { onBackButtonClicked() }
                },
                modifier = Modifier
                    .size(dimensionResource(id = dimen.top_navigation_bar_button_size))
                    .constrainAs(backButtonRef){
                        start.linkTo(startGuideline)
                        top.linkTo(parent.top)
                    },
                tint = navBarTitleColor
            )
        }

        // An empty title composes nothing. Otherwise the text spans from the back button's end to
        // the right action button's start, is centred within that span and is cut to one line with
        // an ellipsis.
        if(navBarTitleText.isNotEmpty()) {
            // Vertical padding comes from padding_small_plus. Horizontal padding switches to
            // padding_48 only while the second right button is shown, because that button occupies
            // the same span just left of the right action button; otherwise the horizontal padding
            // is padding_none.
            Text(
                text = navBarTitleText,
                modifier = Modifier
                    .constrainAs(titleRef) {
                        start.linkTo(backButtonRef.end)
                        end.linkTo(rightActionButtonRef.start)
                        top.linkTo(parent.top)
                    }
                    .padding(PaddingValues(vertical = dimensionResource(id = dimen.padding_small_plus)))
                    .padding(
                        horizontal = if(shouldShowSecondRightActionButton) dimensionResource(id = dimen.padding_48) else dimensionResource(id = dimen.padding_none),
                    ),
                style = navBarTitleTextStyle.copy(color = navBarTitleColor),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // All three conditions must hold: the show flag, a non-null icon and a non-null callback.
        // The flag alone does not show the button. Its end is linked to the right action button's
        // start, so it sits immediately to that button's left.
        if (shouldShowSecondRightActionButton && secondRightActionButtonIcon != null && onSecondRightActionButtonClicked != null) {
            IconButton(
                onClick = {
                    debouncer.debounce { onSecondRightActionButtonClicked() }
                },
                modifier = Modifier
                    .size(dimensionResource(id = dimen.top_navigation_bar_button_size))
                    .constrainAs(rightActionButtonRightRef) {
                        end.linkTo(rightActionButtonRef.start)
                        top.linkTo(parent.top)
                    },
            ) {
                // The tint reuses the title colour, so changing navBarTitleColor recolours the
                // title, the back button and both icons together.
                Icon(
                    painter = painterResource(id = secondRightActionButtonIcon),
                    contentDescription = null,
                    tint = navBarTitleColor
                )
            }
        }

        // This click is passed straight to onRightActionButtonClicked, without the debouncer used
        // by the back and second right buttons.
        IconButton(
            onClick = onRightActionButtonClicked,
            modifier = Modifier
                .size(dimensionResource(id = dimen.top_navigation_bar_button_size))
                .constrainAs(rightActionButtonRef) {
                    // The end is linked to the end guideline, making this the rightmost child. Its
                    // top is pinned to the parent top rather than centred, as are the other
                    // children here.
                    end.linkTo(endGuideline)
                    top.linkTo(parent.top)
                },
        ) {
            Icon(
                painter = painterResource(id = rightActionButtonIcon),
                contentDescription = null,
                tint = navBarTitleColor
            )
        }
    }
}

/**
 * This overload offers only back and close buttons around a title, with separate colours for the
 * text and the icons. Back clicks go through a debouncer created with the default setting, and
 * close clicks do not.
 */
@Composable
fun TopNavigationBar(
    modifier: Modifier = Modifier,
    onBackClick: (() -> Unit)? = null,
    onCloseClick: (() -> Unit)? = null,
    title: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    textColor: Color = PuraTheme.colors.onSurface,
    iconsTintColor: Color = PuraTheme.colors.onSurface,
) {
    val clickDebouncer = rememberClickDebouncer()
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        // Inside the constrainAs blocks, the local values start and end take precedence over the
        // scope's anchors of the same name. That is why those blocks write this.start and this.end
        // to reach the anchors instead of the references.
        val (start, center, end) = createRefs()
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        // The same margin on both sides links the title to the parent, not to the buttons. The
        // title therefore stays centred on the whole bar whether or not the back or close button
        // is present, and its width is capped at the bar width minus twice this margin.
        val titleMargin = dimensionResource(R.dimen.padding_xxlarge)

        onBackClick?.let {
            BackButton(
                onClick = {
                    clickDebouncer.debounce {
                        onBackClick()
                    }
                },
                modifier = Modifier.constrainAs(start) {
                    this.start.linkTo(startGuideline)
                    // Buttons here are centred vertically on the parent, unlike the first
                    // overload, which pins them to the top.
                    centerVerticallyTo(parent)
                },
                tint = iconsTintColor
            )
        }

        if (title.isNotEmpty()) {
            Text(
                text = title,
                style = navBarTitleTextStyle.copy(color = textColor),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .constrainAs(center) {
                        linkTo(
                            start = parent.start,
                            end = parent.end,
                            startMargin = titleMargin,
                            endMargin = titleMargin
                        )
                        centerVerticallyTo(parent)
                    }
                    .padding(
                        PaddingValues(
                            vertical = dimensionResource(R.dimen.padding_normal),
                            horizontal = dimensionResource(R.dimen.padding_normal)
                        )
                    ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }

        // The close callback is handed to CloseButton as is, without the debouncer that wraps the
        // back click.
        onCloseClick?.let {
            CloseButton(
                onClick = onCloseClick,
                modifier = Modifier.constrainAs(end) {
                    this.end.linkTo(endGuideline)
                    centerVerticallyTo(parent)
                },
                tint = iconsTintColor
            )
        }
    }
}

/**
 * Top navigation bar with two action buttons on left and right
 */
@Composable
fun TopNavigationBarWithActions(
    modifier: Modifier = Modifier,
    @DrawableRes leftActionButtonIcon: Int? = null,
    onLeftActionButtonClicked: (() -> Unit)? = null,
    @DrawableRes rightActionButtonIcon: Int? = null,
    onRightActionButtonClicked: (() -> Unit)? = null,
    navBarTitleText: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    onSurfaceColor: Color = PuraTheme.colors.onSurface
) {

    ConstraintLayout(
        modifier.fillMaxWidth(),
    ) {
        val (leftActionButton, navBarTitle, rightActionButton) = createRefs()
        // bigBarrier and smallBarrier are fractional guidelines, each 2% of the width in from the
        // start or the end edge respectively.
        val bigBarrier = createGuidelineFromStart(0.02f)

        val smallBarrier = createGuidelineFromEnd(0.02f)

        // Left Action Button
        if (leftActionButtonIcon != null && onLeftActionButtonClicked != null) {
            // A side button needs both its icon and its callback; if either is null, that side
            // stays empty. The fixed size is applied before constrainAs, and the wrapContent
            // dimensions leave that size in force, with the button centred vertically between the
            // parent's top and bottom.
            val buttonSize = Modifier.size(
                dimensionResource(id = R.dimen.top_navigation_bar_button_size)
            )

            IconButton(
                onClick = onLeftActionButtonClicked,
                modifier = buttonSize.constrainAs(leftActionButton) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.wrapContent
                    height = Dimension.wrapContent
                    start.linkTo(bigBarrier)
                },
                content = { LeftButtonIcon(leftActionButtonIcon, onSurfaceColor) }
            )
        }

        // Title
        if (navBarTitleText.isNotEmpty()) {
            // The title is centred on the whole parent rather than between the buttons, so it
            // stays centred even with only one side button. The paddingXxlarge horizontal padding
            // is what keeps a long title away from the sides before the ellipsis cuts it.
            Text(
                navBarTitleText,
                modifier = Modifier.constrainAs(navBarTitle) {
                    bottom.linkTo(parent.bottom)
                    top.linkTo(parent.top)
                    centerHorizontallyTo(parent)
                }.padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                    .padding(PaddingValues(vertical = dimensionResource(id = R.dimen.padding_small_plus))),
                style = navBarTitleTextStyle.copy(color = onSurfaceColor),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }

        //  Right action button
        if (rightActionButtonIcon != null && onRightActionButtonClicked != null) {
            val buttonSize = Modifier.size(
                dimensionResource(id = R.dimen.top_navigation_bar_button_size)
            )
            // Neither side button in this bar uses a debouncer; both callbacks go straight to
            // IconButton.
            IconButton(
                onClick = onRightActionButtonClicked,
                modifier = buttonSize.constrainAs(rightActionButton) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(smallBarrier)
                    width = Dimension.wrapContent
                    height = Dimension.wrapContent
                },
                content = { ActionIconComposable(rightActionButtonIcon, onSurfaceColor) }

            )
        }

    }
}


@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
fun TopNavigationBarWithActionsPreview() {
    // Shows the bar with a title and both side icons, using empty callbacks.
    PuraTheme {
        val backActionIcon = R.drawable.ic_back_button
        val logoutButtonIcon = R.drawable.ic_menu_back_button

        TopNavigationBarWithActions(
            navBarTitleText = "BIGBAR",
            leftActionButtonIcon = backActionIcon,
            onLeftActionButtonClicked = {},
            rightActionButtonIcon = logoutButtonIcon,
            onRightActionButtonClicked = {}
        )
    }
}

// Top bar with an optional back button, a centred title row and an end action button,
// laid out with constraints.
@Composable
fun TopNavigationBarWithComposable(
    modifier: Modifier = Modifier,
    rightActionButtonIcon: Int? = null,
    onRightActionButtonClicked: (() -> Unit)? = null,
    onBackButtonClicked: (() -> Unit)? = null,
    onSurfaceColor: Color = PuraTheme.colors.onSurface,
    titlePart: (@Composable RowScope.() -> Unit)? = null,
) {
    // This variant takes the title as a RowScope content slot instead of a string. The three
    // constraint blocks come from helper functions that receive the guidelines or the spacing to
    // use.
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        // References for the back button, the title and the end button
        val (backButtonRef, titleRef, endButtonRef) = createRefs()
        val endGuide = createGuidelineFromEnd(MainTopBarEndGuideValue)
        val startGuide = createGuidelineFromStart(MainTopBarStartGuideValue)
        val spacingXLarge = dimensionResource(id = R.dimen.padding_xlarge)
        // The back callback is passed to BackButton directly; this bar creates no debouncer.
        onBackButtonClicked?.let {
            BackButton(
                onClick = it,
                modifier = Modifier.constrainAs(backButtonRef, BackButtonConstraint(startGuide)),
                tint = onSurfaceColor,
            )
        }

        // The padding comes before height in the modifier chain. The row's content area is
        // therefore paddingXxlarge tall, and the outer height adds twice paddingXsmall. Content is
        // centred both horizontally and vertically inside that area.
        if (titlePart != null) {
            Row(
                modifier = Modifier
                    .constrainAs(titleRef, CenteredTitleConstraint(spacingXLarge))
                    .padding(vertical = PuraTheme.globalDimens.paddingXsmall)
                    .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                    .height(PuraTheme.globalDimens.paddingXxlarge),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = titlePart,
            )
        }

        // The end button appears only when both its icon and its callback are given.
        if (rightActionButtonIcon != null && onRightActionButtonClicked != null) {
            IconButton(
                modifier = Modifier.constrainAs(endButtonRef, EndButtonConstraint(endGuide)),
                onClick = onRightActionButtonClicked,
            ) {
                ComposableIconComposable(
                    resId = rightActionButtonIcon,
                    tint = onSurfaceColor,
                )
            }
        }
    }
}

private val MainTopBarStartGuideValue = 0.02f

private val MainTopBarEndGuideValue = 0.02f

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithComposablePreview() {
    PuraTheme {
        // With titlePart null and no end icon or callback, this preview shows only the back
        // button.
        TopNavigationBarWithComposable(onBackButtonClicked = { }, modifier = Modifier, titlePart = null)
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithComposableRightButtonPreview() {
    PuraTheme {
        // The text is passed as titlePart, so it lands in the centred title row. No end button is
        // composed because no icon or callback is supplied.
        TopNavigationBarWithComposable(
            onBackButtonClicked = { },
            modifier = Modifier,
            titlePart = {
                BasicText(modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.padding_normal)),
                    text = "건너뛰기",
                    style = PuraTheme.typography.button.copy(color = PuraTheme.colors.onSurface))
            })
    }
}

@Composable
fun TopNavigationBarWithLogo(
    modifier: Modifier = Modifier,
    onBackButtonClicked: (() -> Unit)? = null,
    onCloseButtonClicked: (() -> Unit)? = null,
    onSurfaceColor: Color = PuraTheme.colors.onSurface
) {
    // This debouncer uses the default setting and wraps only the back click.
    val debouncer = rememberClickDebouncer()
    ConstraintLayout(
        modifier = modifier.fillMaxWidth()
    ) {
        val (leftSide, logo, rightSide) = createRefs()
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        // This guideline sits 3% of the bar height up from the bottom edge. The back button, the
        // close button and the logo's bottom all link to it, so they line up near the bottom
        // instead of being centred vertically.
        val bottomGuideline = createGuidelineFromBottom(0.03f)
        // The same value also serves as the logo's top margin, not only as its horizontal margins.
        val screenHorizontalMargin = dimensionResource(id = R.dimen.padding_xlarge)

        // debouncer.debounce receives the back callback itself rather than a lambda wrapping it.
        onBackButtonClicked?.let {
            BackButton(
                modifier = Modifier.constrainAs(leftSide) {
                    start.linkTo(startGuideline)
                    bottom.linkTo(bottomGuideline)
                },
                tint = onSurfaceColor,
                onClick = { debouncer.debounce(it) }
            )
        }

        // The logo is always composed. It is fitted into its constrained box with
        // ContentScale.Fit, and ColorFilter.tint replaces its colours with onSurfaceColor while
        // keeping its alpha.
        Image(
            painter = painterResource(id = R.drawable.ic_pura_logo),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(logo) {
                    start.linkTo(parent.start, screenHorizontalMargin)
                    end.linkTo(parent.end, screenHorizontalMargin)
                    top.linkTo(parent.top, screenHorizontalMargin)
                    bottom.linkTo(bottomGuideline)
                    centerHorizontallyTo(parent)
                }
                .padding(
                    PaddingValues(
                        horizontal = dimensionResource(id = R.dimen.padding_normal),
                        vertical = dimensionResource(id = R.dimen.padding_normal))),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(onSurfaceColor),
        )


        // The close callback goes straight to CloseButton without the debouncer.
        onCloseButtonClicked?.let {
            CloseButton(
                modifier = Modifier
                    .constrainAs(rightSide) {
                        end.linkTo(endGuideline)
                        bottom.linkTo(bottomGuideline)
                    },
                tint = onSurfaceColor,
                onClick = it
            )
        }

    }
}
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithLogoPreview() {
    PuraTheme {
        // No callbacks are given, so this preview shows only the tinted logo.
        TopNavigationBarWithLogo(modifier = Modifier)
    }
}

@Composable
fun TopNavigationBarWithTextButtonsAndProgressIndicator(
    modifier: Modifier = Modifier,
    leftButtonDetails: ButtonDetails? = null,
    rightButtonDetails: ButtonDetails? = null,
    buttonSize: ButtonSize = ButtonSize.Small(true),
    isShowProgressIndicator: Boolean = false,
    navBarTitleText: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    navBarTitleTextColor: Color = PuraTheme.colors.onSurface,
) {
    // One debouncer is shared by the left and right text buttons.
    val clickDebouncer = rememberClickDebouncer()

    ConstraintLayout(
        modifier =
            modifier.fillMaxWidth()
    ) {
        val (leftButton, navBarTitle, rightButton) = createRefs()
        // These guidelines sit at 2.5% rather than the 2% used by the other bars. On a 360 dp bar,
        // that is 9 dp in from each edge.
        val guidelineEnd = createGuidelineFromEnd(.025f)
        val guidelineStart = createGuidelineFromStart(.025f)
        val navBarTitleMargin = dimensionResource(id = R.dimen.padding_xxlarge)

        // The progress indicator and the right button share the same slot
        val rightSlotModifier =
            Modifier
                .constrainAs(rightButton) {
                    // The modifier is built once and handed to whichever of the progress indicator
                    // or the right button is composed. Because those branches exclude each other,
                    // exactly one child is constrained by the rightButton reference in any
                    // composition.
                    end.linkTo(guidelineEnd)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }

        // The left button is composed only when details are given. Its isEnabled flag drives both
        // TextButton's enabled state and the dimmed colour applied to its icon and text.
        if (leftButtonDetails != null) {
            val enabled = leftButtonDetails.isEnabled
            TextButton(
                modifier =
                    Modifier
                        .constrainAs(leftButton) {
                            start.linkTo(guidelineStart)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                onClick = {
                    clickDebouncer.debounce {
                        leftButtonDetails.action()
                    }
                },
                size = buttonSize,
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                contentPadding =
                    PaddingValues(
                        bottom = PuraTheme.globalDimens.paddingSmall
                    ),
                colors = PuraButtonDefaults.textButtonColors(),
                enabled = enabled
            ) {
                // The left content shows an optional icon first, then the text, with paddingXsmall
                // between them. The icon's content description is the button text, and an empty
                // text leaves only the icon.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXsmall)
                ) {
                    leftButtonDetails.imageVector?.let {
                        Icon(
                            imageVector = it,
                            tint =
                                if (enabled) {
                                    PuraTheme.colors.button
                                } else {
                                    // copy(alpha = .5f) sets the alpha to exactly 0.5. It does not
                                    // halve the button colour's existing alpha.
                                    PuraTheme.colors.button.copy(alpha = .5f)
                                },
                            contentDescription = leftButtonDetails.text
                        )
                    }
                    if (leftButtonDetails.text.isNotEmpty()) {
                        Text(
                            text = leftButtonDetails.text,
                            color =
                                if (enabled) {
                                    PuraTheme.colors.button
                                } else {
                                    PuraTheme.colors.button.copy(alpha = .5f)
                                },
                            style =
                                PuraTheme.typography.body.copy(
                                    fontWeight = FontWeight.W500
                                )
                        )
                    }
                }
            }
        }
        // The title is linked to the parent with equal margins on both sides. It is centred on the
        // whole bar regardless of which buttons are present, and padding_normal is added inside
        // those margins.
        if (navBarTitleText.isNotEmpty()) {
            Text(
                modifier =
                    Modifier
                        .constrainAs(navBarTitle) {
                            start.linkTo(parent.start, margin = navBarTitleMargin)
                            end.linkTo(parent.end, margin = navBarTitleMargin)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        }
                        .padding(
                            PaddingValues(
                                horizontal = dimensionResource(id = R.dimen.padding_normal),
                                vertical = dimensionResource(id = R.dimen.padding_normal)
                            )
                        ),
                text = navBarTitleText,
                textAlign = TextAlign.Center,
                style = navBarTitleTextStyle.copy(color = navBarTitleTextColor),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // While the progress flag is true, the right button is not composed at all, even if
        // details are supplied. Its action cannot be triggered until the flag turns false.
        if (isShowProgressIndicator) {
            ProgressPlaceholderSmallNoFullScreen(
                modifier = rightSlotModifier
            )
        } else {
            if (rightButtonDetails != null) {
                val enabled = rightButtonDetails.isEnabled
                TextButton(
                    modifier = rightSlotModifier,
                    onClick = {
                        clickDebouncer.debounce {
                            rightButtonDetails.action()
                        }
                    },
                    size = buttonSize,
                    horizontalPadding = PuraTheme.globalDimens.paddingNone,
                    contentPadding =
                        PaddingValues(
                            bottom = PuraTheme.globalDimens.paddingSmall
                        ),
                    colors = PuraButtonDefaults.textButtonColors(),
                    enabled = enabled
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXsmall)
                    ) {
                        // The right content is mirrored: the text comes first, then the optional
                        // icon.
                        if (rightButtonDetails.text.isNotEmpty()) {
                            Text(
                                text = rightButtonDetails.text,
                                color =
                                    if (enabled) {
                                        PuraTheme.colors.button
                                    } else {
                                        PuraTheme.colors.button.copy(alpha = .5f)
                                    },
                                style =
                                    PuraTheme.typography.body.copy(
                                        fontWeight = FontWeight.W500
                                    )
                            )
                        }
                        rightButtonDetails.imageVector?.let {
                            Icon(
                                imageVector = it,
                                tint =
                                    if (enabled) {
                                        PuraTheme.colors.button
                                    } else {
                                        PuraTheme.colors.button.copy(alpha = .5f)
                                    },
                                contentDescription = rightButtonDetails.text
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TopNavigationTransparentBar(
    modifier: Modifier = Modifier,
    rightButton: (@Composable () -> Unit)? = null,
    onBackButtonClicked: (() -> Unit)? = null,
    useCloseInsteadOfBackButton: Boolean = false,
    onRightButtonClicked: (() -> Unit)? = null,
    tintColor: Color = PuraTheme.colors.onSurface,
    backgroundColor: Color = colorResource(R.color.white),
    transparent: Boolean = true
) {
    // This debouncer is remembered once and used by the remembered click wrappers below.
    val debouncer = rememberClickDebouncer()

    // The value is a colour: the given background when transparent is false, otherwise
    // Color.Transparent.
    val alphaValue = if (transparent.not()) backgroundColor else Color.Transparent
    // The local modifier shadows the parameter from here on. The ConstraintLayout therefore
    // receives the caller's modifier plus full width and this background.
    val modifier = modifier
        .fillMaxWidth()
        .background(alphaValue)

    ConstraintLayout(modifier = modifier) {

        val (navIcon, avatarIcon, rightIcon) = createRefs()
        // rightHitBox is the guideline 2% from the start, and leftHitBox is the one 2% from the
        // end. The back and close buttons are linked between the parent start and leftHitBox, and
        // the right slot between rightHitBox and the parent end.
        val rightHitBox = createGuidelineFromStart(0.02f)
        val leftHitBox = createGuidelineFromEnd(0.02f)

        // The flag only picks which button composable is drawn; both branches call the same
        // onBackButtonClicked.
        if (useCloseInsteadOfBackButton) {
            onBackButtonClicked?.let {
                // remember is keyed on the debouncer and the callback, so the wrapper is reused
                // across recompositions and rebuilt only when either key changes. A caller passing
                // a new lambda on every recomposition causes a rebuild each time.
                val onClick = remember(debouncer, it) {
                    DebouncedClickAction(debouncer, it)
                }

                CloseButton(
                    onClick,
                    modifier = Modifier.constrainAs(avatarIcon) {
                        start.linkTo(parent.start)
                        end.linkTo(leftHitBox)
                        centerVerticallyTo(parent)
                    },
                    tint = tintColor
                )
            }
        } else {
            onBackButtonClicked?.let {
                val onClick = remember(debouncer, it) {
                    // The back branch builds a DebouncedNavigationCallback, where the close branch
                    // and the right slot build a DebouncedClickAction.
                    DebouncedNavigationCallback(debouncer, it)
                }

                BackButton(
                    onClick,
                    modifier = Modifier.constrainAs(navIcon) {
                        end.linkTo(leftHitBox)
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    },
                    tint = tintColor
                )
            }
        }

        // The right slot is only shown when both its content and its click handler are given
        rightButton?.let { button ->
            onRightButtonClicked?.let {
                val onClick = remember(debouncer, it) {
                    DebouncedClickAction(debouncer, it)
                }

                // Padding is applied after clickable in the chain, so the end padding is part of
                // the clickable area.
                Column(
                    modifier = Modifier
                        .clickable(onClick = onClick)
                        .constrainAs(rightIcon) {
                            start.linkTo(rightHitBox)
                            end.linkTo(parent.end)
                            centerVerticallyTo(parent)
                        }.padding(end = PuraTheme.globalDimens.paddingNormal),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The caller's content is drawn inside the column, aligned to the top start.
                    button()
                }
            }
        }
    }
}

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
    surfaceColor: Color = colorResource(R.color.white),
    isTransparent: Boolean = true,
    isButtonWithCircleBackground: Boolean = true,
    @DrawableRes secondRightCustomActionButtonIcon: Int? = null,
    onSecondRightCustomActionButtonClicked: (() -> Unit)? = null,
    shouldShowSecondRightCustomActionButton: Boolean = false,
) {
    // One debouncer is shared by the back, close and second right buttons.
    val clickDebouncer = rememberClickDebouncer()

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
        val barlineStart = createGuidelineFromStart(0.02f)
        val barlineEnd = createGuidelineFromEnd(0.02f)
        val titleTextBarlinePadding = dimensionResource(R.dimen.padding_xlarge)
        // The value is used as a circle radius after toPx. For example, 20 dp at a density of 2
        // gives a 40 px radius, which is an 80 px circle centred on the button.
        val buttonBgCircleSize = dimensionResource(R.dimen.top_navigation_bar_button_bg_circle_radius)


        // The back button is linked between the parent start and the end guideline and centred
        // vertically. Its circle is drawn only when the bar is opaque and the circle flag is on,
        // using surfaceColor, the same colour as the opaque bar background.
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
                        if (!isTransparent && isButtonWithCircleBackground) {
                            drawCircle(
                                color = surfaceColor,
                                radius = buttonBgCircleSize.toPx(),
                            )
                        }
                    },
                onClick = { clickDebouncer.debounce(onBackButtonClicked) },
                tint = tintColor
            )
        }

        // The title is centred on the whole bar, with padding_xlarge margins from both parent
        // edges and padding_normal inside them.
        if (navBarTitleText.isNotEmpty()) {
            Text(
                modifier = Modifier
                    .constrainAs(titleText) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start, margin = titleTextBarlinePadding)
                        end.linkTo(parent.end, margin = titleTextBarlinePadding)
                    }
                    .padding(
                        PaddingValues(
                            vertical = dimensionResource(R.dimen.padding_normal),
                            horizontal = dimensionResource(R.dimen.padding_normal)
                        )
                    ),
                text = navBarTitleText,
                style = navBarTitleTextStyle.copy(color = tintColor),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        // The braceless if governs the whole let expression below. The close button is composed
        // only when no right custom action callback is given, and it occupies the same horizontal
        // span as the right custom button.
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
                    onClick = { clickDebouncer.debounce(onCloseButtonClicked) },
                    tint = tintColor
                )
            }

        // The button needs the flag, a non-null icon and a non-null callback. Its end is linked to
        // the right custom button's start, placing it just left of that button.
        if (shouldShowSecondRightCustomActionButton && null != secondRightCustomActionButtonIcon && onSecondRightCustomActionButtonClicked != null) {
            IconButton(
                onClick = { clickDebouncer.debounce(onSecondRightCustomActionButtonClicked) },
                modifier = Modifier
                    .size(dimensionResource(R.dimen.top_navigation_bar_button_size))
                    .constrainAs(secondRightCustomButton) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(rightCustomButton.start)
                    },
            ) {
                PaddedIconComposable(
                    resId = secondRightCustomActionButtonIcon, tint = tintColor
                )
            }


        }

        // The braceless if again covers the let below. The right custom button needs both an icon
        // and a callback, and its click is passed to IconButton without the debouncer.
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
                        resId = rightCustomActionButtonIcon,
                        tint = tintColor
                    )
                }

            }
    }
}

@Preview
@Composable
fun TopNavigationTransparentPreview() {
    PuraTheme {
        // The positional arguments map to modifier, onBackButtonClicked, onCloseButtonClicked and
        // onSurfaceColor. The logo and both buttons are therefore tinted Color.Transparent in this
        // preview.
        TopNavigationBarWithLogo(Modifier, { }, { }, Color.Transparent)
    }
}
