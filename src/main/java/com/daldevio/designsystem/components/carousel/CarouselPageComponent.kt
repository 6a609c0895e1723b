/*
 * Renders one full-screen carousel page: a background image with a bottom-anchored block of text
 * over it. The image scaling and the text box height both come from the current screen
 * configuration in dp. Label, title and description sit in a column whose height is bounded and
 * which scrolls when its text is longer. A trailing spacer, sized from the two flags, closes the
 * block.
 */
package com.daldevio.designsystem.components.carousel

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.base.R

/**
 * The title and description use color; the category label keeps the typography default.
 * hasSubtitle and hasAction only pick the height of the bottom spacer.
 */
@Composable
fun CarouselPageComponent(
    @DrawableRes imageRes: Int,
    title: String,
    description: String,
    color: Color = PuraTheme.colors.background,
    hasSubtitle: Boolean,
    hasAction: Boolean
) {

    // The screen height in dp bounds the scroll box. On an 800dp-high screen the text area is at
    // least 120dp and at most 240dp tall.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    // BottomCenter alignment pins the text column to the bottom edge, drawn above the image
    // because it comes later in the Box.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Background Image
        Image(
            painter = painterResource(imageRes),
            contentDescription = stringResource(R.string.cd_global_bg_image),
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.BottomCenter,
            contentScale =
                if (isWideScreen()) ContentScale.Fit else
                    ContentScale.Crop
        )

        // Text content
        Column(
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .padding(bottom = getNavigationBarHeight()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Text content vertical scroll box
            Column(
                modifier = Modifier
                    .heightIn(
                        min = screenHeight * 0.15f,
                        max = screenHeight * 0.3f
                    )
                    .verticalScroll(
                        rememberScrollState()
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Category label
                Text(
                    text = stringResource(R.string.good_to_know),
                    modifier = Modifier
                        .background(
                            colorResource(R.color.system_call_out),
                            shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)
                        )
                        .padding(
                            horizontal = PuraTheme.globalDimens.paddingSmall,
                            vertical = PuraTheme.globalDimens.paddingXxsmall
                        ),
                    style = PuraTheme.typography.caption
                )
                // The same small gap separates label from title and title from description.
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
                // Title
                Text(
                    text = title,
                    color = color,
                    style = PuraTheme.typography.bodyXLarge
                )
                // Text beyond the height cap is reached by scrolling inside the box, not by
                // growing the page.
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
                // Description
                Text(
                    text = description,
                    color = color,
                    style = PuraTheme.typography.body
                )

            }

            // With both flags false, the spacer is padding80 high. If either flag is true,
            // padding124 and padding20 are stacked, so the block sits higher above the bottom
            // padding.
            if (!hasSubtitle && !hasAction) {

                Spacer(Modifier.height(PuraTheme.globalDimens.padding80))

            } else {

                Spacer(Modifier.height(PuraTheme.globalDimens.padding124))
                Spacer(Modifier.height(PuraTheme.globalDimens.padding20))
            }

        }
    }

}

/**
 * When width exceeds height, the background uses Fit so the whole image stays visible. Otherwise
 * it uses Crop, which fills the page and trims the overflow. A square screen (equal sides) counts
 * as not wide.
 */
@Composable
@ReadOnlyComposable
private fun isWideScreen(): Boolean {
    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
    return configuration.screenWidthDp > configuration.screenHeightDp
}
