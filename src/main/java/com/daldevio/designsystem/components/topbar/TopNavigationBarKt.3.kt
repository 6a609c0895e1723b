package com.daldevio.designsystem.components.topbar

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.designsystem.R
import com.daldevio.designsystem.theme.PuraTheme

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

    // Full width is needed so the percentage guidelines resolve against the whole bar.
    ConstraintLayout(
        modifier.fillMaxWidth(),
    ) {
        // All three refs are created even when the matching element is skipped, because each one
        // is constrained only to the parent and a guideline.
        val (leftActionButton, navBarTitle, rightActionButton) = createRefs()
        // Both guidelines sit at 2% of the bar's width from each edge, so the button inset scales
        // with width: at 360dp each button starts 7.2dp in.
        val bigBarrier = createGuidelineFromStart(0.02f)

        val smallBarrier = createGuidelineFromEnd(0.02f)

        // Left Action Button
        if (leftActionButtonIcon != null && onLeftActionButtonClicked != null) {
            // The fixed size is applied before constrainAs, so wrapContent takes this size rather
            // than the icon's own.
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
            // The wide horizontal padding keeps the centred title clear of the buttons; with
            // maxLines 1, a long title ends in an ellipsis instead of running under them.
            Text(
                navBarTitleText,
                modifier = Modifier.constrainAs(navBarTitle) {
                    bottom.linkTo(parent.bottom)
                    top.linkTo(parent.top)
                    // The title is centred on the whole bar, not between the buttons, so it stays
                    // centred even when only one button is shown.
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
