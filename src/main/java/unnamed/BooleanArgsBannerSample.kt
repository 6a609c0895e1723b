package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Implementation demonstrating boolean argument handling
object BooleanArgsBannerSample {

    /**
     * Each flag value is paired with a different theme, so one render covers both values. A flag
     * change is never shown apart from a theme change.
     */
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Banner with false boolean state
            firmwareUpdateInProgressBanner(
                useLocalDiffuserName = false,
                banner = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Another test with true boolean state
            firmwareUpdateInProgressBanner(
                useLocalDiffuserName = true,
                banner = BannerThemes.secondary()
            )
        }
    }
}
