package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Demo implementation with button actions
object ActionButtonsBannerSample {

    /**
     * This banner takes its theme through spacingAndPositionalInfo rather than banner. The values
     * passed are the same BannerThemes used by the other samples.
     */
    @Composable
    fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // First variation of the banner
            connectionTimedOutBanner(
                clickHandling = {},
                spacingAndPositionalInfo = BannerThemes.primary()
            )

            // Add some space between the two banners
            Spacer(modifier = Modifier.height(AppTheme.dimens.bannerSpacing()))

            // Second variation of the banner
            connectionTimedOutBanner(
                clickHandling = {},
                spacingAndPositionalInfo = BannerThemes.secondary()
            )
        }
    }
}
