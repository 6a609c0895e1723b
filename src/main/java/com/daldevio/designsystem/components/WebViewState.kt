/*
 * Holds observable state for a web view component in Compose mutableStateOf properties, so
 * composables that read them recompose when they change. Callers may set the three flags, while
 * loading, title and last URL are set only inside the module, next to internal handles to the web
 * view and its front-layer view.
 */
package com.daldevio.designsystem.components

import android.os.Bundle
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView

@Stable
class WebViewState(
    isPullToRefreshEnabled: Boolean,
    showFrontLayer: Boolean,
    canOpenExternalLinksInBrowser: Boolean = false,
) {
    var isPullToRefreshEnabled by mutableStateOf(isPullToRefreshEnabled)

    var showFrontLayer by mutableStateOf(showFrontLayer)

    var canOpenExternalLinksInBrowser by mutableStateOf(canOpenExternalLinksInBrowser)

    var isLoading by mutableStateOf(false)
        internal set

    var pageTitle: String? by mutableStateOf(null)
        internal set

    var lastLoadedUrl: String? by mutableStateOf(null)
        internal set

    internal var webView: ObservableWebView? by mutableStateOf(null)

    internal var frontLayerView: ComposeView? by mutableStateOf(null)

    /**
     * This is a plain field, not snapshot state, so updating the saved Bundle triggers no
     * recomposition.
     */
    var viewState: Bundle? = null
        internal set
}
