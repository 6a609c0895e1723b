/*
 * Holds one shared composable lambda that shows a progress placeholder inside an animated
 * visibility scope.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object SetFragranceScreenSingletons {
    val content: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        ProgressPlaceholder()
    }
}
