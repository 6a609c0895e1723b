package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Basic implementation using spacers for layout
object SpacerBannerSample {

    /**
     * Only a theme is passed to each banner, so nothing else set here distinguishes the two.
     */
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Banner in the primary theme
            noInternetConnectionBanner(
                banner = BannerThemes.primary()
            )

            // Add some space between banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Another banner with slightly different styling
            noInternetConnectionBanner(
                banner = BannerThemes.secondary()
            )
        }
    }
}
