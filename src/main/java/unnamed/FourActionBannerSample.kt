package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo of a banner taking two click handlers, in both banner themes
object FourActionBannerSample {

    /**
     * Both handlers are empty lambdas, so neither click target has any effect. Only the theme
     * differs between the two banners.
     */
    @Composable
    fun Content() {
        // Banners appear top to bottom in call order, primary above secondary, centred
        // horizontally.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Banner with two click handlers in the primary theme
            lowFragranceBanner(
                clickHandling1 = {},
                clickHandling2 = {},
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Same banner in the secondary theme
            lowFragranceBanner(
                clickHandling1 = {},
                clickHandling2 = {},
                banner = BannerThemes.secondary()
            )
        }
    }
}
