/*
 * Handles pages that open new windows by hosting one child WebView in a FrameLayout set through
 * setCustomViewContainer. It reports the child's visibility and back/forward availability through
 * callbacks. onCreateWindow acts only for user gestures while a container is set: it tears down
 * any previous child, builds a new one and returns it through the WebViewTransport message. The
 * child closes itself when it starts loading a URL that matches a fixed pattern, and
 * detachContainer closes it and drops the container. Loading flags and received titles go to the
 * shared WebViewState2.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import android.webkit.WebViewClient
import android.widget.FrameLayout

class PopupWebChromeClient internal constructor(
    private val state: WebViewState2,
    context: Context,
    private val onChildWebViewVisibilityChanged: (visible: Int) -> Unit,
    private val onChildCanGoBackChanged: (Boolean) -> Unit,
    private val onChildCanGoForwardChanged: (Boolean) -> Unit,
    private val userAgent: String?,
) : WebChromeClient() {
    /**
     * The child WebView is built from the application context, so it holds no reference to the
     * context passed in.
     */
    private val appContext: Context = context.applicationContext

    private var customViewContainer: FrameLayout? = null
    private var childWebView: WebView? = null

    /**
     * These navigation methods act only on the child and do nothing when no child exists.
     */
    fun goBack() {
        childWebView?.goBack()
    }

    fun goForward() {
        childWebView?.goForward()
    }

    fun reload() {
        childWebView?.reload()
    }

    fun stopLoading() {
        childWebView?.stopLoading()
    }

    /**
     * The callbacks always reset, but the child is only destroyed and cleared while a container is
     * set.
     */
    private fun closeChildWindow() {
        onChildCanGoBackChanged(false)
        onChildCanGoForwardChanged(false)
        onChildWebViewVisibilityChanged(View.GONE)
        customViewContainer?.let { container ->
            container.removeAllViews()
            childWebView?.let { webView ->
                webView.stopLoading()
                webView.removeAllViews()
                webView.destroy()
            }
            // Clearing the reference turns goBack, goForward, reload and stopLoading into no-ops
            // until a new window opens.
            childWebView = null
            container.visibility = View.GONE
        }
    }

    private fun createChildWebView(): WebView {
        return WebView(appContext).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                // With multiple windows unsupported, the child never asks this client for a
                // further window of its own.
                setSupportMultipleWindows(false)
                useWideViewPort = false
                userAgentString = this@PopupWebChromeClient.userAgent
            }
            webViewClient = object : WebViewClient() {
                // Runs on every history change, keeping the back/forward callbacks in step with
                // the child's history.
                override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                    onChildCanGoBackChanged(view?.canGoBack() == true)
                    onChildCanGoForwardChanged(view?.canGoForward() == true)
                    super.doUpdateVisitedHistory(view, url, isReload)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // Clears the loading flag that onCreateWindow set to true.
                    state.setLoading(false)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // Close the child window when it navigates to a matching site
                    val regex = "^((\\bhttp\\b|\\bhttps\\b)://)?(\\bwww.\\b)?(vendorshop|vendor)\\.example".toRegex(RegexOption.IGNORE_CASE)
                    if (url?.contains(regex) == true) {
                        closeChildWindow()
                    }
                    super.onPageStarted(view, url, favicon)
                }
            }
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    fun setCustomViewContainer(webViewContainer: FrameLayout) {
        this.customViewContainer = webViewContainer
    }

    fun detachContainer() {
        closeChildWindow()
        customViewContainer = null
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // With no container or no user gesture, control falls to super, whose default returns
        // false and declines the new window.
        customViewContainer?.let { container ->
            if (isUserGesture) {
                // Removes any existing child first, so at most one child window exists at a time.
                closeChildWindow()
                state.setLoading(true)
                container.visibility = View.VISIBLE
                val childView: WebView = createChildWebView()
                childWebView = childView
                container.addView(childView)

                (resultMsg?.obj as? WebViewTransport)?.setWebView(childView)
                resultMsg?.sendToTarget()
                onChildWebViewVisibilityChanged(View.VISIBLE)

                // Returning true tells the WebView that a window was created for this request.
                return true
            }
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        state.updateTitle(title)
    }
}
