/*
 * Keeps two composable lambdas as singletons so they are built once: a loading overlay and an
 * in-app web view instance.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal object InAppWebViewSingletons {
    val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .fillMaxSize(),
            contentAlignment = Alignment.Companion.e(),
        ) {
            ProgressPlaceholderSmall()
        }
    }

    /**
     * Loads an empty URL and ignores the close button; it captures no state.
     */
    @JvmField
    val lambda2: @Composable () -> Unit = {
        InAppWebView(
            urlToLoad = "",
            onCloseButtonClicked = {},
        )
    }
}
