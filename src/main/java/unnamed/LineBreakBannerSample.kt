/*
 * Draws two info banners with fixed literal text, one per banner theme, in a top-aligned,
 * horizontally centred column with a themed spacer between them. Unlike the resource-based
 * samples, the text and label are hard-coded, so they stay the same in every locale. Only the
 * theme argument varies between the two calls.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo implementation showing line break handling
object LineBreakBannerSample {

    /**
     * Composable entry point, called through BottomStatusInfoBannerSamples.lambda5.
     */
    @Composable
    fun Content() {
        // With Arrangement.Top the column adds no spacing of its own, so the gap between the
        // banners comes only from AppTheme.dimens.bannerSpacing().
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // First test banner showing line breaks
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "Banner example to show line breaks and rules, yay!",
                buttonLabel = "A link’s maximum width is 118px ",
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.primary()
            )

            // Add space between banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Variation with different styling
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "Banner example to show line breaks and rules, yay!",
                buttonLabel = "A link’s maximum width is 118px ",
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.secondary()
            )
        }
    }
}
