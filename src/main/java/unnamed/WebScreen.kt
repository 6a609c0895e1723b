/*
 * Shows a full-screen page with a top navigation bar above a web view that loads urlToLoad with
 * JavaScript on, and logs a screen-view event when a screen name is given. The web view state and
 * navigator are remembered inside the Scaffold and shared by the back handler, the web view and
 * its loading overlay. Close and action callbacks go straight to the bar's left and right buttons.
 */
package unnamed

import androidx.activity.compose.BackHandler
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

@Composable
fun WebScreen(title: String?, urlToLoad: String, modifier: Modifier = Modifier, onClose: (() -> Unit)? = null, onAction: (() -> Unit)? = null, userAgent: String? = null, screenName: String? = null) {
    // With a null screenName no analytics event is created or logged.
    screenName?.let {
        AnalyticsScreenLog(analyticsEvent = DefaultScreenViewedEvent(it), analytics = LocalAnalytics.current)
    }
    Scaffold { contentPadding ->
        val state = rememberWebViewState()
        val navigator = rememberWebViewNav(initialUrl = urlToLoad)

        LaunchedEffect(state.isLoading) {
            state.isLoading = state.isLoading
        }

        // Back presses are taken here only while navigator.isLoading is true; otherwise they fall
        // through to outer handlers.
        BackHandler(enabled = navigator.isLoading) {
            navigator.goBack()
        }

        // The caller's modifier is chained after the background and the Scaffold content padding,
        // so it adds to them rather than replacing them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = AppTheme.colors.background)
                .padding(contentPadding)
                .then(modifier),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopNavigationBar(
                onLeftActionButtonClicked = onClose,
                onRightActionButtonClicked = onAction,
                title = title.orEmpty()
            )
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // A null userAgent is passed through unchanged, and the overlay's visibility
                // follows state.isLoading with a fade in and out.
                WebViewComposable(
                    state = state,
                    modifier = Modifier.fillMaxSize(),
                    navigator = navigator,
                    isJavaScriptEnabled = true,
                    userAgent = userAgent,
                    loadingIndicator = {
                        // Additional element on top of webview
                        AnimatedVisibility(
                            visible = state.isLoading,
                            modifier = Modifier.fillMaxSize(),
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {

                        }
                    }
                )
            }
        }
    }
}
