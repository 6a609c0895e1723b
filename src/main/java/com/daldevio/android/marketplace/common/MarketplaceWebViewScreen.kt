/*
 * Shows a web page in a full-screen box with the surface color and drives it from a
 * WebViewUiState. When the state becomes LoadUrl, an effect checks connectivity and then does one
 * of three things: asks the caller to reload, hides the front layer and loads the URL, or reports
 * that there is no connection. Every other state raises the front layer again. Loading,
 * disconnected and blank overlays fade in and out above the page, based on uiState and the page's
 * loading flag.
 */
package com.daldevio.android.marketplace.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.designsystem.components.FullScreenLoading
import com.daldevio.designsystem.components.WebView
import com.daldevio.designsystem.components.rememberWebViewNav
import com.daldevio.designsystem.components.rememberWebViewState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.android.R

@Composable
fun MarketplaceWebViewScreen(
    uiState: WebViewUiState,
    modifier: Modifier = Modifier,
    onNoInternetConnection: () -> Unit,
    onReloadUrl: () -> Unit
) {
    // The front layer starts out shown, and only the first effect below lowers it.
    val webViewState = rememberWebViewState(pullToRefreshEnabled = true, showFrontLayer = true)
    val webViewNav = rememberWebViewNav()

    // These wrappers let both effects call the newest callbacks and read the newest uiState
    // without restarting when those values change.
    val currentOnNoInternetConnection by rememberUpdatedState(onNoInternetConnection)
    val currentOnReloadUrl by rememberUpdatedState(onReloadUrl)
    val currentUiState by rememberUpdatedState(uiState)

    // Keys compare by equals, so an equal LoadUrl arriving again does not load the URL a second
    // time.
    LaunchedEffect(uiState) {
        if (uiState is WebViewUiState.LoadUrl) {
            // Connectivity is checked once, when the state arrives; if the device is offline,
            // nothing is loaded and control goes back through the callback.
            if (NetworkUtility.isOnline()) {
                // When shouldReload() is true, this pass does not load the URL and leaves the
                // front layer as it was.
                if (uiState.shouldReload()) {
                    currentOnReloadUrl()
                } else {
                    // The front layer is lowered before loading starts so the page becomes
                    // visible.
                    webViewState.showFrontLayer = false
                    webViewNav.loadUrl(uiState.url())
                }
            } else {
                currentOnNoInternetConnection()
            }
        } else {
            webViewState.showFrontLayer = true
        }
    }

    // Keep the overlay in sync with the page loading state
    LaunchedEffect(webViewState.isLoading) {
        // Runs whenever the page loading flag flips and keeps the front layer shown for any state
        // other than LoadUrl.
        webViewState.showFrontLayer = webViewState.isLoading || currentUiState !is WebViewUiState.LoadUrl
    }

    Box(modifier = modifier
        .fillMaxSize()
        .background(PuraTheme.colors.surface)) {
        WebView(
            webViewState = webViewState,
            navigator = webViewNav,
            onPullToRefresh = {
                if (uiState is WebViewUiState.Disconnected) {
                    onReloadUrl()
                } else {
                    webViewNav.reload()
                }
            },
            userAgent = WebViewConfig.customUserAgent
        ) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {

                // Either source keeps the spinner up; for example, LoadUrl with isLoading true
                // still shows it.
                AnimatedVisibility(
                    visible = webViewState.isLoading || uiState is WebViewUiState.Loading,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    FullScreenLoading()
                }

                // Disconnected and Blank are different state types, so at most one of them is
                // visible, but the spinner can show alongside either one; later children draw on
                // top.
                AnimatedVisibility(
                    visible = uiState is WebViewUiState.Disconnected,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    Disconnected()
                }

                AnimatedVisibility(
                    visible = uiState is WebViewUiState.Blank,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    Blank()
                }
            }
        }
    }
}

/** Shown while the device has no connection; the tab asks for the URL again once it reloads. */
@Composable
private fun Disconnected() {
    // The opaque surface hides the page underneath while the message is centered.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.surface),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.dialog_no_internet_title),
            style = PuraTheme.typography.body
        )
    }
}

/** An empty page while there is no URL to show. */
@Composable
private fun Blank() {
    // With no content and an opaque background, this box simply covers the page beneath it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.surface)
    )
}
