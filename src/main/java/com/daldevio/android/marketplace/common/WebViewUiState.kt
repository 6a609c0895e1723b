package com.daldevio.android.marketplace.common

/** What the Shop and Deliveries web tabs show. */
sealed class WebViewUiState {
    data object Loading : WebViewUiState()

    data object Disconnected : WebViewUiState()

    data object Blank : WebViewUiState()

    /**
     * A URL to open. The shop URLs are sign-in (multipass) links that work once, so after the URL has
     * been handed out once the tab asks for a fresh one instead of loading it again.
     */
    class LoadUrl(private val url: String) : WebViewUiState() {
        private var isHandedOut = false

        fun shouldReload(): Boolean = isHandedOut

        fun url(): String {
            isHandedOut = true
            return url
        }
    }
}
