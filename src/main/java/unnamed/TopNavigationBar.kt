/*
 * Builds the app's top navigation bars as Compose layouts: one with a title, one with a logo, and
 * two that can be transparent. Each variant places its elements in a full-width ConstraintLayout
 * between start and end guidelines set 2% in from each side. Optional callbacks decide which
 * buttons appear, so a null callback removes its button entirely rather than disabling it. Most
 * left-button clicks are wrapped in a handler from rememberClickHandler before reaching the
 * caller's lambda. Right-side clicks are wired directly in some variants and through that handler
 * in others. Colours and typography default to AppTheme values read at composition time.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

/**
 * Bar whose right button is mandatory: rightActionIcon is a drawable resource id, and its
 * IconButton is always composed. The left button and the title are optional. The title text is
 * drawn in iconColor, so titleStyle's own colour is ignored.
 */
@Composable
fun TopNavigationBarTitled(
    modifier: Modifier = Modifier,
    rightActionIcon: Int,
    onRightActionButtonClicked: () -> Unit,
    onLeftActionButtonClicked: (() -> Unit)? = null,
    title: String = "",
    titleStyle : TextStyle = AppTheme.typography.titleLarge,
    iconColor: Color = AppTheme.colors.onSurface,
) {
    // Remembered across recompositions so the same handler instance wraps every left-button click
    // of this bar.
    val clickHandler = rememberClickHandler()
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        val (leftRef, titleRef, rightRef) = createRefs()
        // A fractional guideline scales with the bar's width. On a 400px-wide bar it sits 8px from
        // the edge.
        val startGuideline = createGuidelineFromStart(0.02f)
        val endGuideline = createGuidelineFromEnd(0.02f)

        // With no left callback, the left button is not composed, and leftRef is never given
        // constraints.
        onLeftActionButtonClicked?.let { onLeft ->
            LeftActionButton(
                { clickHandler.handleClick(onLeft) },
                Modifier
                    .size(dimensionResource(R.dimen.top_navigation_bar_button_size))
                    .constrainAs(leftRef) {
                        start.linkTo(startGuideline)
                        centerVerticallyTo(parent)
                    },
                iconColor
            )
        }

        // An empty title composes no Text at all, leaving only the buttons.
        if (title.isNotEmpty()) {
            Text(
                text = title,
                modifier = Modifier
                    .constrainAs(titleRef) {
                        // The title spans the gap between the two buttons rather than the whole
                        // bar. A wider left or right button therefore narrows the title, and
                        // centring is relative to that gap, not to the screen.
                        linkTo(start = leftRef.end, end = rightRef.start)
                        centerVerticallyTo(parent)
                        // fillToConstraints makes the Text exactly as wide as the gap.
                        // TextAlign.Center then centres the text inside it, and a long title is
                        // cut to one line with an ellipsis instead of pushing the buttons.
                        width = Dimension.fillToConstraints
                    }
                    .padding(PaddingValues(vertical = dimensionResource(R.dimen.padding_small_plus))),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = titleStyle.copy(color = iconColor)
            )
        }

        // This click goes straight to the caller's lambda and is not routed through clickHandler.
        IconButton(
            onClick = onRightActionButtonClicked,
            modifier = Modifier
                .size(dimensionResource(R.dimen.top_navigation_bar_button_size))
                .constrainAs(rightRef) {
                    end.linkTo(endGuideline)
                    centerVerticallyTo(parent)
                }
        ) {
            Icon(
                painter = painterResource(id = rightActionIcon),
                contentDescription = null,
                tint = iconColor
            )
        }
    }
}

/**
 * Every element is optional here: left button, title and right button each appear only when their
 * callback or text is supplied. Unlike the titled variant, the title takes its own titleColor,
 * separate from iconColor.
 */
@Composable
fun TopNavigationBar(
    modifier: Modifier = Modifier,
    onRightActionButtonClicked: (() -> Unit)? = null,
    onLeftActionButtonClicked: (() -> Unit)? = null,
    title: String = "",
    titleStyle : TextStyle = AppTheme.typography.titleLarge,
    titleColor: Color = AppTheme.colors.onSurface,
    iconColor: Color = AppTheme.colors.onSurface,
) {
    val clickHandler = rememberClickHandler()
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        val (leftRef, titleRef, rightRef) = createRefs()
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        // The same margin is applied on both sides, so the title stays centred on the bar
        // whichever buttons are present.
        val titleMargin = dimensionResource(R.dimen.padding_xxlarge)

        onLeftActionButtonClicked?.let { onLeft ->
            LeftActionButton(
                { clickHandler.handleClick(onLeft) },
                Modifier.constrainAs(leftRef) {
                    start.linkTo(startGuideline)
                    centerVerticallyTo(parent)
                },
                iconColor
            )
        }

        if (title.isNotEmpty()) {
            Text(
                text = title,
                modifier = Modifier
                    .constrainAs(titleRef) {
                        // The title is anchored to the parent, not to the buttons, so it can
                        // overlap a button that is wider than titleMargin. For example, a 360dp
                        // bar with a 32dp margin gives a 296dp box, with padding_normal applied
                        // inside it.
                        linkTo(
                            start = parent.start,
                            end = parent.end,
                            startMargin = titleMargin,
                            endMargin = titleMargin
                        )
                        centerVerticallyTo(parent)
                        width = Dimension.fillToConstraints
                    }
                    .padding(
                        PaddingValues(
                            vertical = dimensionResource(R.dimen.padding_normal),
                            horizontal = dimensionResource(R.dimen.padding_normal)
                        )
                    ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = titleStyle.copy(color = titleColor)
            )
        }

        // The right callback is passed on as is, without the clickHandler wrapper used for the
        // left button.
        onRightActionButtonClicked?.let { onRight ->
            RightActionButton(
                onRight,
                Modifier.constrainAs(rightRef) {
                    end.linkTo(endGuideline)
                    centerVerticallyTo(parent)
                },
                iconColor
            )
        }
    }
}

/**
 * Logo bar with no title. The logo drawable is tinted with iconColor, so the same colour applies
 * to the buttons and the logo.
 */
@Composable
fun TopNavigationBarWithLogo(
    modifier: Modifier = Modifier,
    onRightActionButtonClicked: (() -> Unit)? = null,
    onLeftActionButtonClicked: (() -> Unit)? = null,
    iconColor: Color = AppTheme.colors.onSurface,
) {
    val clickHandler = rememberClickHandler()
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        val (leftRef, logoRef, rightRef) = createRefs()
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        // Here the elements are aligned to the top rather than centred vertically. Both buttons
        // sit at 3% of the bar's height, so on a 200px-tall bar their tops are 6px down.
        val topGuideline = createGuidelineFromTop(0.03f)
        val logoMargin = dimensionResource(R.dimen.padding_xlarge)

        onLeftActionButtonClicked?.let { onLeft ->
            LeftActionButton(
                { clickHandler.handleClick(onLeft) },
                Modifier.constrainAs(leftRef) {
                    start.linkTo(startGuideline)
                    top.linkTo(topGuideline)
                },
                iconColor
            )
        }

        // ContentScale.Fit keeps the logo's aspect ratio inside whatever size the padding and
        // constraints leave it.
        Image(
            painter = painterResource(R.drawable.ic_pura_logo),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(logoRef) {
                    centerHorizontallyTo(parent)
                    // logoMargin pushes the logo below the buttons' top line. With the horizontal
                    // centring above, the logo sits centred and lower than the side buttons.
                    top.linkTo(topGuideline, margin = logoMargin)
                }
                .padding(
                    PaddingValues(
                        vertical = dimensionResource(R.dimen.padding_normal),
                        horizontal = dimensionResource(R.dimen.padding_normal)
                    )
                ),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(iconColor)
        )

        onRightActionButtonClicked?.let { onRight ->
            RightActionButton(
                onRight,
                Modifier.constrainAs(rightRef) {
                    end.linkTo(endGuideline)
                    top.linkTo(topGuideline)
                },
                iconColor
            )
        }
    }
}

/**
 * Bar whose background is Color.Transparent unless isTransparent is false, in which case
 * backgroundColor fills it. The right side shows caller-supplied composable content instead of a
 * fixed icon button.
 */
@Composable
fun TopNavigationTransparentBar(
    modifier: Modifier = Modifier,
    content: (@Composable () -> Unit)? = null,
    onLeftActionButtonClicked: (() -> Unit)? = null,
    useAlternateLeftButton: Boolean = false,
    onRightActionButtonClicked: (() -> Unit)? = null,
    iconColor: Color = AppTheme.colors.onSurface,
    backgroundColor: Color = colorResource(R.color.white),
    isTransparent: Boolean = true,
) {
    val clickHandler = rememberClickHandler()
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .background(if (!isTransparent) backgroundColor else Color.Transparent)
    ) {
        // Separate refs are kept for the two left-button styles, but only one of them is ever
        // composed, because the branch below is exclusive.
        val (leftRef, alternateLeftRef, rightRef) = createRefs()
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)

        // The alternate style reuses RightActionButton's appearance at the start position, with
        // the same guideline and clickHandler wrapping as the normal left button.
        if (useAlternateLeftButton) {
            onLeftActionButtonClicked?.let { onLeft ->
                RightActionButton(
                    { clickHandler.handleClick(onLeft) },
                    Modifier.constrainAs(alternateLeftRef) {
                        start.linkTo(startGuideline)
                        centerVerticallyTo(parent)
                    },
                    iconColor
                )
            }
        } else {
            onLeftActionButtonClicked?.let { onLeft ->
                LeftActionButton(
                    { clickHandler.handleClick(onLeft) },
                    Modifier.constrainAs(leftRef) {
                        start.linkTo(startGuideline)
                        centerVerticallyTo(parent)
                    },
                    iconColor
                )
            }
        }

        // The content is only shown when it has a click action
        content?.let { rightContent ->
            onRightActionButtonClicked?.let { onRight ->
                Row(
                    modifier = Modifier
                        .clickable { clickHandler.handleClick(onRight) }
                        .constrainAs(rightRef) {
                            // Modifier order matters here: clickable comes before padding, so the
                            // end padding lies inside the touch area and the tappable region
                            // extends past the content.
                            end.linkTo(endGuideline)
                            centerVerticallyTo(parent)
                        }
                        .padding(end = AppTheme.dimensions.rightContentPadding)
                ) {
                    rightContent()
                }
            }
        }
    }
}

/**
 * Transparent bar with an optional title and an optional action icon on the right. When the bar is
 * transparent and showBackground is true, each button gets a filled circle of backgroundColor
 * behind it. The same colour therefore fills either the whole bar or only the circles, never both.
 */
@Composable
fun TopNavigationTransparentBarWithBadge(
    modifier: Modifier = Modifier,
    onRightActionButtonClicked: (() -> Unit)? = null,
    onLeftActionButtonClicked: (() -> Unit)? = null,
    actionIcon: Int? = null,
    onActionIconClicked: (() -> Unit)? = null,
    title: String = "",
    iconColor: Color = AppTheme.colors.onSurface,
    backgroundColor: Color = colorResource(R.color.white),
    isTransparent: Boolean = true,
    showBackground: Boolean = true,
) {
    val clickHandler = rememberClickHandler()
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .background(if (!isTransparent) backgroundColor else Color.Transparent)
    ) {
        val (leftRef, titleRef, rightRef, actionRef) = createRefs()
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        val titleMargin = dimensionResource(R.dimen.padding_xlarge)
        // The radius stays a Dp here and is converted with toPx inside each draw block, where the
        // screen density is available.
        val circleRadius = dimensionResource(R.dimen.top_navigation_bar_button_bg_circle_radius)

        onLeftActionButtonClicked?.let { onLeft ->
            LeftActionButton(
                { clickHandler.handleClick(onLeft) },
                Modifier
                    .constrainAs(leftRef) {
                        start.linkTo(startGuideline)
                        centerVerticallyTo(parent)
                    }
                    // Circle behind the button on a transparent bar
                    .drawBehind {
                        // The condition is checked at draw time on every draw pass. With
                        // isTransparent false, the bar background already covers the button and no
                        // circle is drawn.
                        if (isTransparent && showBackground) {
                            drawCircle(color = backgroundColor, radius = circleRadius.toPx())
                        }
                    },
                iconColor
            )
        }

        if (title.isNotEmpty()) {
            Text(
                text = title,
                modifier = Modifier
                    .constrainAs(titleRef) {
                        linkTo(
                            start = parent.start,
                            end = parent.end,
                            startMargin = titleMargin,
                            endMargin = titleMargin
                        )
                        centerVerticallyTo(parent)
                        width = Dimension.fillToConstraints
                    }
                    .padding(
                        PaddingValues(
                            vertical = dimensionResource(R.dimen.padding_normal),
                            horizontal = dimensionResource(R.dimen.padding_normal)
                        )
                    ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.titleLarge.copy(color = iconColor)
            )
        }

        // The right button is replaced by the action icon when that has a click action
        if (onActionIconClicked == null) {
            // The right button is composed only when onActionIconClicked is null. If
            // onActionIconClicked is set but actionIcon is null, neither the right button nor the
            // action icon appears.
            onRightActionButtonClicked?.let { onRight ->
                RightActionButton(
                    { clickHandler.handleClick(onRight) },
                    Modifier
                        .constrainAs(rightRef) {
                            end.linkTo(endGuideline)
                            centerVerticallyTo(parent)
                        }
                        .drawBehind {
                            if (isTransparent && showBackground) {
                                drawCircle(color = backgroundColor, radius = circleRadius.toPx())
                            }
                        },
                    iconColor
                )
            }
        }

        // Both actionIcon and its callback must be non-null for the icon to show. It takes the
        // right button's place at the same end guideline, and its click goes to the caller
        // directly, not through clickHandler.
        actionIcon?.let { icon ->
            onActionIconClicked?.let { onActionIcon ->
                IconButton(
                    onClick = onActionIcon,
                    modifier = Modifier
                        .constrainAs(actionRef) {
                            end.linkTo(endGuideline)
                            centerVerticallyTo(parent)
                        }
                        .drawBehind {
                            // The circle is centred on the IconButton's bounds, so its size is set
                            // by circleRadius, not by the icon.
                            if (isTransparent && showBackground) {
                                drawCircle(color = backgroundColor, radius = circleRadius.toPx())
                            }
                        }
                ) {
                    Icon(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        tint = iconColor
                    )
                }
            }
        }
    }
}
