package com.daldevio.designsystem.components

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The main WebView's client: keeps the loading flag and last loaded URL of [state] and the parent
 * back/forward flags of [navigator] in step with the page.
 */
class CustomWebViewClient(
    private val state: WebViewState,
    private val navigator: WebViewNav,
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        state.isLoading = true
        state.lastLoadedUrl = url
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        state.isLoading = false
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        navigator.setCanParentGoBack(view?.canGoBack() ?: false)
        navigator.setCanParentGoForward(view?.canGoForward() ?: false)
    }
}
