package unnamed

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

// Indeterminate progress indicator using the theme's colour and stroke width
object PlainTextBannerSample {

    @Composable
    fun Content() {
        // Colour and stroke width come from AppTheme, so theme changes restyle this indicator.
        CircularProgressIndicator(
            color = AppTheme.colors.progressIndicator(),
            strokeWidth = AppTheme.dimens.progressIndicatorStrokeWidth()
        )
    }
}
