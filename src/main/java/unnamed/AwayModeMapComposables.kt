/*
 * Holds one composable lambda, with an AnimatedVisibilityScope receiver, that draws a wrap-content
 * circular progress indicator in the theme's background colour and stroke width, for use as
 * animated-visibility content on the away mode map.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object AwayModeMapComposables {

    /**
     * Progress indicator shown as animated visibility content on the away mode map.
     */
    val overlayLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.wrapContentSize(),
            color = AppTheme.colors.background,
            strokeWidth = AppTheme.dimens.strokeWidth,
        )
    }
}
