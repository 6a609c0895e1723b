/*
 * Draws the connection status banners at the bottom of the main screen and reports whether any of
 * them should be visible. Nothing is drawn or reported until attemptCount is above zero. Three
 * independent flags drive the banners, and each banner is shown or hidden by its own flag. Because
 * all three sit in one Box, more than one banner can be on screen at the same time.
 */
package com.daldevio.android.main

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource

import com.daldevio.designsystem.components.ConnectionTimedOutAppInfoBanner
import com.daldevio.designsystem.components.NoInternetConnectionAppInfoBanner
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.ReconnectingAppInfoBanner
import com.daldevio.designsystem.utility.getNavigationBarHeight

import com.daldevio.android.R

@Composable
fun AppStatusBanners(
    attemptCount: Int,
    isNetworkConnected: Boolean,
    isReconnecting: Boolean,
    connectionTimedOut: Boolean,
    onTryReconnect: () -> Unit,
    onAppStatusBannerDisplayChanged: (Boolean) -> Unit
) {
    // While attemptCount is zero or negative, no banner is composed and the callback is never
    // called.
    if (attemptCount > 0) {
        // Runs again whenever any of the three flags changes. It passes true if the connection
        // timed out, is reconnecting, or is offline. For example, with connectionTimedOut false,
        // isReconnecting false and isNetworkConnected true, it passes false.
        LaunchedEffect(connectionTimedOut, isReconnecting, isNetworkConnected) {
            onAppStatusBannerDisplayChanged(
                !(!connectionTimedOut && !isReconnecting && isNetworkConnected)
            )
        }
        // Both bottom paddings add up, so the banners sit above the bottom bar and the system
        // navigation bar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .padding(bottom = dimensionResource(R.dimen.bottom_bar_height_visible))
                .padding(bottom = getNavigationBarHeight()),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Fades the timed-out banner in and out over 300 ms instead of switching it abruptly.
            Crossfade(
                targetState = connectionTimedOut,
                animationSpec = tween(300),
                label = "connectionTimedOutBannerAnimation"
            ) {
                if (it) {
                    ConnectionTimedOutAppInfoBanner(
                        onTryReconnect,
                        PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
                    )
                }
            }
            // Unlike the other two banners, the reconnecting banner appears and disappears with no
            // animation.
            if (isReconnecting) ReconnectingAppInfoBanner(
                PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
            )
            // The target state is inverted so that losing the network fades the no-internet banner
            // in.
            Crossfade(
                targetState = !isNetworkConnected,
                animationSpec = tween(300),
                label = "noInternetConnectionBannerAnimation"
            ) { isOffline ->
                if (isOffline) NoInternetConnectionAppInfoBanner(PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
            }
        }
    }
}
