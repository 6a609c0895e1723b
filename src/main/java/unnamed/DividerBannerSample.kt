package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo of the reconnecting banner in both banner themes
object DividerBannerSample {

    /**
     * reconnectingToDiffuserBanner is given only a theme. This sample passes no text, icon or
     * click handler, so the banners differ only in BannerThemes.
     */
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // First banner in the primary theme
            reconnectingToDiffuserBanner(
                banner = BannerThemes.primary()
            )

            // Add space between banners for clarity
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Second banner with different visual treatment
            reconnectingToDiffuserBanner(
                banner = BannerThemes.secondary()
            )
        }
    }
}
