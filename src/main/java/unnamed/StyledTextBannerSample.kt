package unnamed

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

// Indeterminate progress indicator using the theme's colour and stroke width
object StyledTextBannerSample {

    @Composable
    fun Content() {
        // Renders the same indicator as PlainTextBannerSample, styled from AppTheme.
        CircularProgressIndicator(
            color = AppTheme.colors.progressIndicator(),
            strokeWidth = AppTheme.dimens.progressIndicatorStrokeWidth()
        )
    }
}
