/*
 * Queues web navigation commands from any caller into a shared flow and applies them to a WebView
 * once collectCommands is running. While a session is active, commands go to a popup client
 * instead. Separate setters record flags for page loading, pending request, session, dialog and
 * overlay, and recompute two Compose states from them, so isLoading reflects the combined flags
 * rather than any single one.
 */
package unnamed

import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow

class WebViewController(
    url: String?,
    private val coroutineScope: CoroutineScope
) {
    private var pageLoading = false
    private var requestPending = false
    private var dialogShown = false
    private var overlayShown = false
    private var sessionActive = false

    /**
     * With a replay of one, a command emitted before collectCommands subscribes, such as the
     * constructor URL, is still delivered; a collector that subscribes later also receives the
     * most recent command again.
     */
    private val commands = MutableSharedFlow<WebAction>(replay = 1)

    init {
        // The constructor URL goes through the same queue, so it reaches the WebView only once a
        // collector runs.
        url?.let(::loadUrl)
    }

    private val loadingState = mutableStateOf(false)
    private val busyState = mutableStateOf(false)

    val isLoading: Boolean
        get() = loadingState.value

    suspend fun collectCommands(webView: WebView, popupClient: PopupWebChromeClient) {
        // Collection runs on the main dispatcher because the WebView is called from here; it
        // suspends until the calling coroutine is cancelled.
        withContext(AppDispatchers.main) {
            commands.collect { action ->
                // While a session is active, navigation goes through the popup client instead of the web view.
                if (sessionActive) {
                    when (action) {
                        // With a request pending, Back steps back within the popup; otherwise it
                        // closes the child window.
                        WebAction.Back -> if (requestPending) {
                            popupClient.goBack()
                        } else {
                            popupClient.closeChildWindow()
                        }

                        WebAction.Forward -> popupClient.goForward()
                        WebAction.Reload -> popupClient.reload()
                        WebAction.StopLoading -> popupClient.stopLoading()
                        is WebAction.LoadUrl -> {
                            // The child window is closed before the main web view loads the new
                            // URL.
                            popupClient.closeChildWindow()
                            webView.loadUrl(action.url, action.additionalHttpHeaders)
                        }
                    }
                } else {
                    when (action) {
                        WebAction.Back -> webView.goBack()
                        WebAction.Forward -> webView.goForward()
                        WebAction.Reload -> webView.reload()
                        WebAction.StopLoading -> webView.stopLoading()
                        is WebAction.LoadUrl -> webView.loadUrl(
                            action.url,
                            action.additionalHttpHeaders
                        )
                    }
                }
            }
        }
    }

    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()) {
        // Emission is launched on the scope, so callers need not be suspending.
        coroutineScope.launch {
            commands.emit(WebAction.LoadUrl(url, additionalHttpHeaders))
        }
    }

    fun goBack() {
        coroutineScope.launch {
            commands.emit(WebAction.Back)
        }
    }

    fun reload() {
        coroutineScope.launch {
            commands.emit(WebAction.Reload)
        }
    }

    internal fun setRequestPending(requestPending: Boolean) {
        this.requestPending = requestPending
        // Loading holds while any of page load, pending request or active session is true; for
        // example, setPageLoading(false) with a request still pending leaves isLoading true.
        setLoadingState(pageLoading || requestPending || sessionActive)
    }

    internal fun setOverlayShown(overlayShown: Boolean) {
        this.overlayShown = overlayShown
        // Busy combines the dialog and overlay flags, so hiding the overlay keeps busy true while
        // a dialog is shown.
        setBusyState(dialogShown || overlayShown)
    }

    internal fun setLoadingState(value: Boolean) {
        // Writes the state directly without touching the flags; the next flag setter recomputes
        // and overwrites it.
        loadingState.value = value
    }

    internal fun setBusyState(value: Boolean) {
        busyState.value = value
    }

    internal fun setPageLoading(pageLoading: Boolean) {
        this.pageLoading = pageLoading
        setLoadingState(pageLoading || requestPending || sessionActive)
    }

    internal fun setDialogShown(dialogShown: Boolean) {
        this.dialogShown = dialogShown
        setBusyState(dialogShown || overlayShown)
    }

    internal fun setSessionActive(sessionActive: Boolean) {
        this.sessionActive = sessionActive
        setLoadingState(pageLoading || requestPending || sessionActive)
    }

    /**
     * Commands carried by the flow; the objects carry no payload, while LoadUrl holds the URL and
     * extra HTTP headers.
     */
    sealed interface WebAction {
        data class LoadUrl(
            val url: String,
            val additionalHttpHeaders: Map<String, String>
        ) : WebAction

        data object Back : WebAction
        data object Forward : WebAction
        data object Reload : WebAction
        data object StopLoading : WebAction
    }
}
