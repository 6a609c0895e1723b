/*
 * Composes a full-screen page with a top navigation bar above a web view for the given URL. The
 * state from rememberWebViewState and the navigator from rememberWebViewNav are both handed to
 * WebView. A LaunchedEffect copies the state's isLoading into showFrontLayer, and an
 * AnimatedVisibility keyed on the same flag fades in and out inside the web view's content slot.
 * Closing is left to the caller through the top bar's back action.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun InAppWebView(
    urlToLoad: String,
    onCloseButtonClicked: () -> Unit,
    titleOverride: String? = null,
    topBarTitle: String = " ",
    canOpenExternalLinksInBrowser: Boolean = false
) {
    // canOpenExternalLinksInBrowser reaches the state only as its show argument.
    val webViewState = rememberWebViewState(
        show = canOpenExternalLinksInBrowser
    )
    val webViewNavigator = rememberWebViewNav(urlToLoad)
    // Keep the front layer in sync with the loading state
    LaunchedEffect(webViewState.isLoading) {
        // The effect restarts on each change of isLoading, so showFrontLayer is true while loading
        // and false once loading ends.
        webViewState.showFrontLayer = webViewState.isLoading
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                PuraTheme.colors.background
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The back button calls onCloseButtonClicked directly, and topBarTitle defaults to a
        // single space.
        TopNavigationBar(
            onBackClick = onCloseButtonClicked,
            title = topBarTitle
        )

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxSize()
        ) {
            // Inside the Box, the web view fills the height the Column leaves below the bar.
            WebView(
                modifier = Modifier.fillMaxSize(),
                webViewState = webViewState,
                navigator = webViewNavigator,
                content = {
                    androidx.compose.animation.AnimatedVisibility(
                        modifier = Modifier.fillMaxSize(), visible = webViewState.isLoading,
                        enter = fadeIn(), exit = fadeOut(),
                        content = {
                        }
                    )
                }
            )
        }


    }
}

@Preview
@Composable
fun InAppWebViewContentPreview() {
    PuraTheme {
        InAppWebView(
            urlToLoad = "https://www.google.com",
            onCloseButtonClicked = { },
            titleOverride = "Test Title",
            topBarTitle = "Test",
            canOpenExternalLinksInBrowser = false
        )
    }
}
