package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo of the unknown fragrance banner in both banner themes
object TwoActionBannerSample {

    /**
     * The click handlers are empty, so tapping either banner does nothing in this sample.
     */
    @Composable
    fun Content() {
        // Top arrangement adds no gap of its own, so the spacer below is the only space between
        // the banners.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Banner in the primary theme
            unknownFragranceBanner(
                clickHandling = {},
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Same banner in the secondary theme
            unknownFragranceBanner(
                clickHandling = {},
                banner = BannerThemes.secondary()
            )
        }
    }
}
