/*
 * Holds three composable lambdas, each of which fills the whole area with the theme background
 * colour and centres one placeholder: ProgressPlaceholder, OfflinePlaceholder or ErrorPlaceholder.
 * Because they are created once in an object, the same lambda instances are handed over each time
 * instead of being rebuilt.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Full-screen overlay contents shown through AnimatedVisibility on the marketplace web view screen.
 */
object MarketplaceWebViewSingletons {
    val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The align modifier repeats the Box's centring. diameter and strokeWidth receive
            // dimension resource ids, not pixel sizes.
            ProgressPlaceholder(
                modifier = Modifier.align(alignment = Alignment.Center),
                diameter = R.dimen.progress_bar_size_xxsmall,
                strokeWidth = R.dimen.progress_bar_thickness_medium
            )
        }
    }

    /**
     * This uses the same full-screen centred layout as lambda1, with a different placeholder.
     */
    val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            OfflinePlaceholder()
        }
    }

    /**
     * This uses the same layout again, with ErrorPlaceholder.
     */
    val lambda3: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            ErrorPlaceholder()
        }
    }
}
