package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo of the diffuser offline banner in both banner themes
object TwoButtonBannerSample {

    /**
     * The empty click handler leaves the banner without any action in this sample.
     */
    @Composable
    fun Content() {
        // The two banners differ only in theme, so any visual difference between them comes from
        // BannerThemes.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Banner in the primary theme
            diffuserOfflineBanner(
                clickHandling = {},
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Same banner in the secondary theme
            diffuserOfflineBanner(
                clickHandling = {},
                banner = BannerThemes.secondary()
            )
        }
    }
}
