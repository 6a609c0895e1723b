/*
 * Holds two fixed composable lambdas for the away-mode map: a progress spinner in the theme's
 * primary color and stroke width, and a round current-location marker sized and colored from
 * resources. Keeping them in an object lets callers share one lambda instance instead of creating
 * one per use.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object AwayModeMapSingletons {
    /**
     * The AnimatedVisibilityScope2 receiver is not used, and wrapContentSize lets the spinner keep
     * its own size.
     */
    val animatedContent: @Composable AnimatedVisibilityScope2.() -> Unit = {
        ProgressSpinner(
            modifier = Modifier.wrapContentSize(),
            tint = AppTheme.colors.primary,
            strokeWidth = AppTheme.dimens.strokeWidth,
        )
    }

    // Round marker for the current location: filled circle with a border.
    val markerContent: @Composable () -> Unit = {
        BoxComposable(
            modifier = Modifier
                .clip(CircleShape)
                .background(ColorResources.colorResource(ColorIds.away_mode_map_current_location_marker_color))
                .size(DimenResources.dimensionResource(DimenIds.away_mode_map_current_location_marker_size))
                .border(
                    DimenResources.dimensionResource(DimenIds.away_mode_map_current_location_marker_border_width),
                    Color2.White,
                    CircleShape,
                ),
        )
    }
}
