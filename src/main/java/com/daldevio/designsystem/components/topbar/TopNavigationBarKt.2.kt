package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout

import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.debounce
import com.daldevio.designsystem.utility.rememberClickDebouncer

import unnamed.R

@Composable
fun TopNavigationBar(
    modifier: Modifier = Modifier,
    onBackButtonClicked: (() -> Unit)? = null,
    onCloseButtonClicked: (() -> Unit)? = null,
    navBarTitleText: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    textColor: Color = PuraTheme.colors.onSurface,
    iconsTintColor: Color = PuraTheme.colors.onSurface,
) {
    // Remembered across recompositions so rapid back taps share one debouncer instead of each
    // getting a fresh one.
    val clickDebouncer = rememberClickDebouncer()
    // Full width is needed for the fractional guidelines to measure against the whole bar.
    ConstraintLayout(modifier = modifier.fillMaxWidth()) {
        val (start, center, end) = createRefs()
        // Guidelines are fractions of the full bar width, so on a 360dp bar each button sits 7.2dp
        // in from its edge.
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        val titleMargin = dimensionResource(R.dimen.padding_xxlarge)

        // A null callback leaves out the back button entirely.
        onBackButtonClicked?.let {
            BackButton(
                onClicked = {
                    debounce(debouncer = clickDebouncer) {
                        onBackButtonClicked()
                    }
                },
                modifier = Modifier.constrainAs(start) {
                    this.start.linkTo(startGuideline)
                    centerVerticallyTo(parent)
                },
                tintColor = iconsTintColor
            )
        }

        // The default empty title composes no Text at all.
        if (navBarTitleText.isNotEmpty()) {
            Text(
                text = navBarTitleText,
                style = navBarTitleTextStyle.copy(color = textColor),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .constrainAs(center) {
                        // The same margin on both sides keeps the title centred on the bar whether
                        // or not either button is shown.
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

        // Close taps go straight to the callback, not through clickDebouncer.
        onCloseButtonClicked?.let {
            CloseButton(
                onClicked = onCloseButtonClicked,
                modifier = Modifier.constrainAs(end) {
                    this.end.linkTo(endGuideline)
                    centerVerticallyTo(parent)
                },
                tintColor = iconsTintColor
            )
        }
    }
}
