/*
 * Renders a pair of info banners with literal text, "Connection timed out" and a "Reconnect"
 * button, first in the primary and then in the secondary banner theme. Both use the
 * ic_low_fragrance_thin icon and an empty click handler, so pressing the button has no effect
 * here.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Basic implementation for timeout scenarios
object TimeoutBannerSample {

    /**
     * Composable entry point, invoked through BottomStatusInfoBannerSamples.lambda6.
     */
    @Composable
    fun Content() {
        // The children stack from the top and are centred horizontally, and the themed Spacer is
        // the only gap between them.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // First banner example for timeout
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "Connection timed out",
                buttonLabel = "Reconnect",
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.primary()
            )

            // Add space between banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Variation using alternate theme
            infoBannerWithButton(
                iconId = IconDrawableIds.ic_low_fragrance_thin,
                infoText = "Connection timed out",
                buttonLabel = "Reconnect",
                clickHandling = {},
                boldTextAtCentre = false,
                banner = BannerThemes.secondary()
            )
        }
    }
}
