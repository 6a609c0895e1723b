package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

/**
 * A full screen web view with a top navigation bar and a loading indicator.
 * @param urlToLoad
 * The url to load into the InAppWebView
 * @param onCloseButtonClicked
 * Callback function for when the close button of the navigation bar is clicked
 * @param webViewName
 * Optional name passed on to the web view
 * @param title
 * The title to display in the navigation bar
 */
@Composable
fun InAppWebView(
    urlToLoad: String,
    onCloseButtonClicked: () -> Unit,
    webViewName: String? = null,
    title: String? = " ",
) {
    // One navigator is shared by the WebView, the loading effect and the indicator, so all of them
    // read the same isLoading.
    val navController = rememberWebViewNavigator()

    val webViewState = rememberWebViewState(urlToLoad)

    // Keyed on isLoading, so this reruns only when the flag changes and forwards the current value
    // each time.
    LaunchedEffect(navController.isLoading) {
        navController.updateLoading(navController.isLoading)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = AppTheme.colors.neutralWhiteColor
            )
    ) {
        TopNavigationBar(
            onCloseClicked = onCloseButtonClicked,
            title = title
        )

        Box(modifier = Modifier.fillMaxSize()) {
            WebView(
                navigator = navController,
                modifier = Modifier.fillMaxSize(),
                state = webViewState,
                captureBackPresses = true,
                webViewName = webViewName,
            ) {
                // Loading indicator shown over the web content while loading
                AnimatedVisibility(
                    visible = navController.isLoading,
                    modifier = Modifier.fillMaxSize(),
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // Declared inside the WebView content, so it is drawn within the web view's
                    // area. It fades in and out with isLoading.
                    LoadingLine()
                }
            }
        }

    }
}
