/*
 * Holds WebView navigation state for Compose and turns public navigation calls into events on a
 * shared flow. handleNavigationEvents collects that flow on the main thread and passes each event
 * to a NavigationEventCollector, which acts on the parent WebView or the child window. The
 * internal setters keep separate parent and child back/forward flags. Each setter recomputes the
 * combined canGoBack and canGoForward values that the UI observes. Events can be emitted before
 * collection starts, because the flow replays the latest event to a new collector.
 */
package com.daldevio.designsystem.components

import android.webkit.WebView
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

@Stable
class WebViewNav(
    urlToLoad: String?,
    private val coroutineScope: CoroutineScope
) {
    // Navigation events
    private val navEvents = MutableSharedFlow<WebViewNavEvent>(1)

    /**
     * This block must follow navEvents, because initializers run in declaration order; placed
     * earlier, loadUrl would find navEvents still null.
     */
    init {
        if (urlToLoad != null) {
            loadUrl(urlToLoad)
        }
    }

    // Navigation state
    var canGoBack by mutableStateOf(false)
        internal set

    /**
     * The collector reads this to choose between going back in the child and closing it.
     */
    internal var canChildGoBack = false
        private set
    private var canParentGoBack = false

    var canGoForward by mutableStateOf(false)
        internal set

    private var canParentGoForward = false
    private var canChildGoForward = false

    // Child state
    internal var isChildOpen = false

    internal suspend fun handleNavigationEvents(parentWebView: WebView, chromeClient: CustomWebChromeClient) {
        // WebView methods must be called on the main thread.
        withContext(Dispatchers.Main) {
            navEvents.collect(NavigationEventCollector(
                nav = this@WebViewNav,
                client = chromeClient,
                view = parentWebView
            ))
        }
    }

    sealed interface WebViewNavEvent {
        data class LoadUrl(val url: String, val additionalHttpHeaders: Map<String, String> = emptyMap()) : WebViewNavEvent
        data object Back : WebViewNavEvent
        data object Forward : WebViewNavEvent
        data object Reload : WebViewNavEvent
        data object StopLoading : WebViewNavEvent
    }

    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()) {
        // Emitting in a launched coroutine keeps callers non-suspending, even if emit has to wait
        // for a slow collector.
        coroutineScope.launch {
            navEvents.emit(WebViewNavEvent.LoadUrl(url, additionalHttpHeaders))
        }
    }

    fun navigateBack() {
        coroutineScope.launch {
            navEvents.emit(WebViewNavEvent.Back)
        }
    }

    fun navigateForward() {
        coroutineScope.launch {
            navEvents.emit(WebViewNavEvent.Forward)
        }
    }

    fun reload() {
        coroutineScope.launch {
            navEvents.emit(WebViewNavEvent.Reload)
        }
    }

    fun stopLoading() {
        coroutineScope.launch {
            navEvents.emit(WebViewNavEvent.StopLoading)
        }
    }

    internal fun setCanChildGoBack(value: Boolean) {
        canChildGoBack = value
        // An open child makes Back possible even with no history, because Back then closes the
        // child.
        canGoBack = canParentGoBack || value || isChildOpen
    }

    internal fun setCanParentGoBack(value: Boolean) {
        canParentGoBack = value
        canGoBack = value || canChildGoBack || isChildOpen
    }

    internal fun setCanChildGoForward(value: Boolean) {
        canChildGoForward = value
        // Forward has no child-open term: an open child only adds forward history that it reports
        // through its own flag.
        canGoForward = canParentGoForward || value
    }

    internal fun setCanParentGoForward(value: Boolean) {
        canParentGoForward = value
        canGoForward = value || canChildGoForward
    }

    internal fun setIsChildOpen(value: Boolean) {
        isChildOpen = value
        // Closing the child drops canGoBack unless the parent or child still reports history.
        canGoBack = canParentGoBack || canChildGoBack || isChildOpen
    }
}
