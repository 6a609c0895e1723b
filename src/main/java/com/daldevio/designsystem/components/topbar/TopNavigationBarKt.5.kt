package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import unnamed.DimenRes
import unnamed.DrawableRes

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithComposablePreview() {
    PuraTheme {
        TopNavigationBarWithComposable(onBackButtonClicked = { }, modifier = Modifier, rightSideDetails = null)
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithComposableRightButtonPreview() {
    PuraTheme {
        TopNavigationBarWithComposable(
            onBackButtonClicked = { },
            modifier = Modifier,
            rightSideDetails = {
                BasicText(modifier = Modifier.padding(horizontal = dimensionResource(id = DimenRes.padding_normal)),
                    text = "건너뛰기",
                    style = PuraTheme.typography.button1.copy(color = PuraTheme.colors.onSurface))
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
    val debouncer = rememberClickDebouncer()
    ConstraintLayout(
        modifier = modifier.fillMaxWidth()
    ) {
        val (leftSide, logo, rightSide) = createRefs()
        // The guidelines are fractions of the layout size: 2% in from each side and 3% up from the
        // bottom, e.g. 7.2dp on a 360dp-wide bar.
        val endGuideline = createGuidelineFromEnd(0.02f)
        val startGuideline = createGuidelineFromStart(0.02f)
        val bottomGuideline = createGuidelineFromBottom(0.03f)
        val screenHorizontalMargin = dimensionResource(id = DimenRes.padding_xlarge)

        // The back button is composed only when a callback is given.
        onBackButtonClicked?.let {
            BackButton(
                modifier = Modifier.constrainAs(leftSide) {
                    start.linkTo(startGuideline)
                    bottom.linkTo(bottomGuideline)
                },
                color = onSurfaceColor,
                onClick = { debouncer.debounce(it)() }
            )
        }

        Image(
            painter = painterResource(id = DrawableRes.ic_pura_logo),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(logo) {
                    start.linkTo(parent.start, screenHorizontalMargin)
                    end.linkTo(parent.end, screenHorizontalMargin)
                    top.linkTo(parent.top, screenHorizontalMargin)
                    // The logo and both buttons share this bottom guideline, so their bottom edges
                    // line up.
                    bottom.linkTo(bottomGuideline)
                    // Centering on the parent keeps the logo in the middle whether or not either
                    // button is composed, so it never shifts with the callbacks passed.
                    centerHorizontallyTo(parent)
                }
                .padding(
                    PaddingValues(
                        horizontal = dimensionResource(id = DimenRes.padding_normal),
                        vertical = dimensionResource(id = DimenRes.padding_normal))),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(onSurfaceColor),
        )


        onCloseButtonClicked?.let {
            CloseButton(
                modifier = Modifier
                    .constrainAs(rightSide) {
                        end.linkTo(endGuideline)
                        bottom.linkTo(bottomGuideline)
                    },
                color = onSurfaceColor,
                onClick = it
            )
        }

    }
}
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun TopNavigationBarWithLogoPreview() {
    PuraTheme {
        // With no callbacks, this preview shows the logo alone.
        TopNavigationBarWithLogo(modifier = Modifier)
    }
}
