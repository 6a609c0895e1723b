/*
 * Shows connection status banners in a full-size box padded above the bottom bar, but only while
 * bottomPadding is positive. The timed-out and no-internet banners fade in and out over 300 ms
 * through Crossfade, while the reconnecting banner appears and disappears with no animation. All
 * three share one Box with Alignment.b(), and their order in the Box decides which draws on top.
 */
package unnamed

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

@Composable
fun AppStatusBanners(
    bottomPadding: Int,
    isInternetConnected: Boolean,
    isReconnecting: Boolean,
    connectionTimedOut: Boolean,
    onTryReconnect: () -> Unit
) {
    // A bottomPadding of zero or less renders nothing; its value is never used as padding, which
    // comes from the bottom bar height dimension instead.
    if (bottomPadding > 0) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = uf2.h())
                .padding(bottom = dimensionResource(id = MainDimens.bottom_bar_height_visible)),
            contentAlignment = Alignment.b()
        ) {
            Crossfade(
                targetState = connectionTimedOut,
                animationSpec = tween(durationMillis = 300),
                label = "connectionTimedOutBannerAnimation"
            ) { timedOut ->
                if (timedOut) {
                    connectionTimedOutBanner(onTryReconnect, BannerThemes.bannerColors())
                }
            }

            if (isReconnecting) {
                reconnectingBanner(BannerThemes.bannerColors())
            }
            // The target is negated, so the shared content lambda receives true when there is no
            // internet connection.
            Crossfade(
                targetState = !isInternetConnected,
                animationSpec = tween(durationMillis = 300),
                label = "noInternetConnectionBannerAnimation",
                content = AppStatusBannersSingletons.noInternetBannerContent
            )
        }
    }
}
