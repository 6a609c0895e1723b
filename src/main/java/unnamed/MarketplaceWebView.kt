/*
 * Shows a marketplace web page in a full-screen box, with loader, offline and error overlays
 * placed over it. Each new ViewState runs one effect. A Content state first checks connectivity,
 * then either loads its URL once or asks the caller to reload. Any other state marks the web view
 * as loading. The web view's retry action goes through handleRetry, which chooses between the
 * caller's reload callback and a reload of the page in the controller.
 */
package unnamed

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.network.NetworkUtility

@Composable
fun MarketplaceWebViewScreen(
    uiState: ViewState,
    modifier: Modifier = Modifier,
    onNoInternetConnection: () -> Unit,
    onReloadUrl: () -> Unit,
) {
    val webViewState = rememberWebViewState()
    val webViewController = rememberWebViewNav()
    // The effect below is keyed only on uiState, so these wrappers let it call the latest
    // callbacks without restarting when the caller passes new lambdas.
    val currentOnNoInternetConnection by rememberUpdatedState(onNoInternetConnection)
    val currentOnReloadUrl by rememberUpdatedState(onReloadUrl)

    // Runs again whenever a ViewState that is not equal to the last one arrives, and is cancelled
    // and restarted if another arrives mid-run.
    LaunchedEffect(uiState) {
        if (uiState is ViewState.Content) {
            when {
                // Connectivity is checked first, so an offline device reports through the callback
                // and never tries to load a URL.
                !NetworkUtility.isOnline() -> currentOnNoInternetConnection()
                // A URL can be taken only once, through consumeUrl. If this Content was already
                // consumed, the caller is asked to reload instead of loading the same URL again.
                uiState.isConsumed() -> currentOnReloadUrl()
                else -> webViewController.loadUrl(url = uiState.consumeUrl())
            }
        } else {
            // Loading, Offline and Error states all set the flag. The loader overlay shows while
            // this flag is true or the state is Loading.
            webViewState.loading = true
        }
    }

    LaunchedEffect(webViewState.loading) {
        webViewState.loading = webViewState.loading
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    ) {
        // The overlays in slotContent stack in order: loader, then offline view, then error view.
        WebViewComposable(
            state = webViewState,
            controller = webViewController,
            captureBackPresses = true,
            onRetry = {
                handleRetry(uiState, onReloadUrl, webViewController)
            },
            userAgent = "MarketAndroidApp/v2/3.11.9 (0)",
            slotContent = {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    content = {
                        AnimatedVisibility(
                            modifier = Modifier.fillMaxSize(),
                            visible = webViewState.loading || uiState is ViewState.Loading,
                            enter = fadeIn(),
                            exit = fadeOut(),
                            content = { MarketplaceLoader() }
                        )

                        AnimatedVisibility(
                            modifier = Modifier.fillMaxSize(),
                            visible = uiState is ViewState.Offline,
                            enter = fadeIn(),
                            exit = fadeOut(),
                            content = {
                                ContentUnavailableView(
                                    title = stringResource(R.string.text_offline_title),
                                    subtitle = stringResource(R.string.text_offline_subtitles),
                                    actionButtonText = stringResource(R.string.text_retry_again)
                                )
                            }
                        )

                        AnimatedVisibility(
                            modifier = Modifier.fillMaxSize(),
                            visible = uiState is ViewState.Error,
                            enter = fadeIn(),
                            exit = fadeOut(),
                            content = {
                                ContentUnavailableView(
                                    title = stringResource(R.string.text_error_title),
                                    subtitle = stringResource(R.string.text_error_subtitles),
                                    actionButtonText = stringResource(R.string.text_retry_again)
                                )
                            }
                        )
                    }
                )
            }
        )
    }
}

private fun handleRetry(
    uiState: ViewState,
    onReloadUrl: () -> Unit,
    controller: WebViewController
) {
    // When offline, retry goes back through the caller's reload callback. Every other state
    // reloads the current page through the controller.
    if (uiState is ViewState.Offline) {
        onReloadUrl()
    } else {
        controller.reload()
    }
}
