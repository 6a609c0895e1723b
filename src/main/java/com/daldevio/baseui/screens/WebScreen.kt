/*
 * Shows a web page under a top navigation bar, with an optional screen-view analytics event and a
 * fading progress indicator while the page loads. A web view state and a navigator are created
 * inside the Scaffold content and both are handed to the WebView component. The state's loading
 * flag drives two things: a LaunchedEffect copies it into showFrontLayer, and the
 * AnimatedVisibility overlay passed as the WebView content reads it directly. The system back
 * press moves back through the navigator's history whenever it can go back.
 */
package com.daldevio.baseui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ProgressPlaceholderSmallNoFullScreen
import com.daldevio.designsystem.components.WebView
import com.daldevio.designsystem.components.rememberWebViewNav
import com.daldevio.designsystem.components.rememberWebViewState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import androidx.activity.compose.BackHandler as BackHandlerEffect

@Composable
public fun WebScreen(
    title: String?,
    urlToLoad: String,
    modifier: Modifier = Modifier,
    onNavigationClick: (() -> Unit)? = null,
    onCloseClick: (() -> Unit)? = null,
    userAgent: String? = null,
    analyticsScreenName: String? = null,
) {
    // The event is logged only when a screen name is given, and the current lifecycle owner is
    // passed along with it.
    if (analyticsScreenName != null) {
        AnalyticsScreenLog(DefaultScreenViewedEvent(analyticsScreenName), AnalyticsLocal.current)
    }
    Scaffold { padding ->
        val webViewState = rememberWebViewState()
        // The navigator is built from urlToLoad, and the BackHandler and WebView below share this
        // same instance.
        val navigator = rememberWebViewNav(urlToLoad)

        // Keep the front layer in sync with the page's loading state
        LaunchedEffect(webViewState.isLoading) {
            // The effect runs again each time isLoading changes, so showFrontLayer becomes true
            // when a load starts and false when it ends.
            webViewState.showFrontLayer = webViewState.isLoading
        }

        // The handler is enabled only while canGoBack is true, so on the first page the back press
        // goes to other back handlers instead.
        BackHandlerEffect(navigator.canGoBack) { navigator.navigateBack() }

        // The loading overlay drawn over the page (declared outside the Column so the plain
        // AnimatedVisibility is the one called).
        val loadingContent: @Composable () -> Unit = {
            AnimatedVisibility(
                modifier = Modifier
                    .fillMaxSize(),
                visible = webViewState.isLoading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    ProgressPlaceholderSmallNoFullScreen()
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.surface)
                .padding(padding)
                .then(modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TopNavigationBar(
                onBackClick = onNavigationClick,
                onCloseClick = onCloseClick,
                title = title ?: "",
            )
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The loading overlay is passed to the WebView as its content lambda rather than
                // placed in this Box next to it.
                WebView(
                    modifier = Modifier
                        .fillMaxSize(),
                    webViewState = webViewState,
                    navigator = navigator,
                    userAgent = userAgent,
                    content = loadingContent,
                )
            }
        }
    }
}
