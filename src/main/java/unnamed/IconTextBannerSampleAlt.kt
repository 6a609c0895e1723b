/*
 * Shows the same info banner in the primary and then the secondary banner theme, stacked in a
 * centred column with a themed spacer between them. Its arguments and layout match
 * IconTextBannerSample call for call: the same icon, the same MiniStrings resources, an empty
 * click lambda and boldTextAtCentre = false.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

// Demo implementation combining icons and text
object IconTextBannerSampleAlt {

    /**
     * This is composable because stringResource needs the composition's resources, so it can only
     * be called from other composable code.
     */
    @Composable
    fun Content() {
        // The column stacks the banners from the top and centres them horizontally. Because the
        // arrangement adds no gaps, the themed Spacer alone sets the distance between them.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Basic info banner with icon and button
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "${stringResource(MiniStrings.unknown_fragrance)}",
                buttonLabel = stringResource(MiniStrings.unknown_fragrance_info_bar_action),
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Same banner in the secondary theme
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "${stringResource(MiniStrings.unknown_fragrance)}",
                buttonLabel = stringResource(MiniStrings.unknown_fragrance_info_bar_action),
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.secondary()
            )
        }
    }
}
