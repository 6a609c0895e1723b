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
    // One debouncer is shared by the back and second right buttons, so they are throttled together
    // over the same 1000 ms window; the main right button does not use it.
    val debouncer = rememberClickDebouncer(debounceTimeMillis = 1000L)

    ConstraintLayout(
        modifier = modifier.fillMaxWidth(),
    ) {
        // All four refs are created even when their composables are skipped, so the constraints
        // below can name them unconditionally.
        val (backButtonRef, titleRef, rightActionButtonRef, rightActionButtonRightRef) = createRefs()
        // Keep the outer buttons slightly inset from the screen edges.
        val startGuideline = createGuidelineFromStart(0.02f)
        // Both guidelines are a fraction of the bar's width: at 0.02, a 400 dp wide bar gets an 8
        // dp inset on each side.
        val endGuideline = createGuidelineFromEnd(0.02f)

        if (onBackButtonClicked != null) {
            BackButton(
                onClick = {
                    debouncer.invoke { onBackButtonClicked() }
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

        // The default empty title renders no text at all.
        if(navBarTitleText.isNotEmpty()) {
            Text(
                text = navBarTitleText,
                modifier = Modifier
                    .constrainAs(titleRef) {
                        // The title spans from the back button's end to the main right button's
                        // start. The second right button sits inside that span, so the 48 padding
                        // applied when the flag is set keeps the centred text clear of it.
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

        // This button needs the flag, an icon and a callback. The title padding depends on the
        // flag alone.
        if (shouldShowSecondRightActionButton && secondRightActionButtonIcon != null && onSecondRightActionButtonClicked != null) {
            IconButton(
                onClick = {
                    debouncer.invoke { onSecondRightActionButtonClicked() }
                },
                modifier = Modifier
                    .size(dimensionResource(id = dimen.top_navigation_bar_button_size))
                    .constrainAs(rightActionButtonRightRef) {
                        // This places it immediately left of the main right button rather than at
                        // the guideline.
                        end.linkTo(rightActionButtonRef.start)
                        top.linkTo(parent.top)
                    },
            ) {
                Icon(
                    painter = painterResource(id = secondRightActionButtonIcon),
                    contentDescription = null,
                    tint = navBarTitleColor
                )
            }
        }

        // This button is always shown, and its click is passed through directly without the
        // debouncer.
        IconButton(
            onClick = onRightActionButtonClicked,
            modifier = Modifier
                .size(dimensionResource(id = dimen.top_navigation_bar_button_size))
                .constrainAs(rightActionButtonRef) {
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
