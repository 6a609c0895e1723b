/*
 * Sends each navigation event collected from a WebViewNav flow either to the child window managed
 * by the chrome client or to the parent WebView. Which one is chosen depends on the nav's
 * child-open flag, read again as each event arrives. When a child is open, Back and LoadUrl can
 * close it, so what happens next depends on the chrome client updating that flag.
 */
package com.daldevio.designsystem.components

import android.webkit.WebView
import kotlinx.coroutines.flow.FlowCollector

class NavigationEventCollector(
    private val nav: WebViewNav,
    private val client: CustomWebChromeClient,
    private val view: WebView
) : FlowCollector<WebViewNav.WebViewNavEvent> {
    private suspend fun handleEvent(event: WebViewNav.WebViewNavEvent) {
        // Child is open, need to handle events differently
        if (nav.isChildOpen) {
            when (event) {
                is WebViewNav.WebViewNavEvent.Back -> {
                    // Back with no child history closes the child, which counts as going back to
                    // the parent page.
                    if (nav.canChildGoBack) client.childGoBack() else client.closeChild()
                }
                is WebViewNav.WebViewNavEvent.Forward -> client.childGoForward()
                is WebViewNav.WebViewNavEvent.Reload -> client.childReload()
                is WebViewNav.WebViewNavEvent.StopLoading -> client.childStopLoading()
                is WebViewNav.WebViewNavEvent.LoadUrl -> {
                    // The child is closed first so that the new page shows in the parent view.
                    client.closeChild()
                    view.loadUrl(event.url, event.additionalHttpHeaders)
                }
            }
        }
        // No child open, the parent web view handles the event
        else {
            when (event) {
                is WebViewNav.WebViewNavEvent.Back -> view.goBack()
                is WebViewNav.WebViewNavEvent.Forward -> view.goForward()
                is WebViewNav.WebViewNavEvent.Reload -> view.reload()
                is WebViewNav.WebViewNavEvent.StopLoading -> view.stopLoading()
                is WebViewNav.WebViewNavEvent.LoadUrl -> view.loadUrl(event.url, event.additionalHttpHeaders)
            }
        }
    }

    /**
     * Collection runs inside handleNavigationEvents on the main dispatcher, so each WebView call
     * here happens on the main thread.
     */
    override suspend fun emit(value: WebViewNav.WebViewNavEvent) = handleEvent(value)
}
