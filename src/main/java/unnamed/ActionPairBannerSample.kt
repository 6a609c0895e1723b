package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo of the fragrance error banner in both banner themes
object ActionPairBannerSample {

    @Composable
    fun Content() {
        // Banners are placed in call order, primary first. The AppTheme spacer height is the only
        // gap, because Top arrangement adds none.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Banner in the primary theme
            fragranceErrorBanner(
                clickHandling = {},
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Same banner in the secondary theme
            fragranceErrorBanner(
                clickHandling = {},
                banner = BannerThemes.secondary()
            )
        }
    }
}
