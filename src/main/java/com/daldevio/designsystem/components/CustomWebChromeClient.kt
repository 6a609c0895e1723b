/*
 * Handles new-window requests from a parent WebView, either by opening the link in an external app
 * or by hosting it in a single child WebView placed inside a FrameLayout set through
 * setChildParentLayout. Each in-app request closes any open child before it builds a new one,
 * hands that child to the WebView through the transport message and reports VISIBLE. closeChild
 * reports back and forward as false and the view as GONE, then destroys the child. The child's
 * WebViewClient pushes its history state and loading end into the shared WebViewState, and it
 * closes itself when it starts loading a URL that matches the pattern.
 */
package com.daldevio.designsystem.components

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.daldevio.base.utility.WebViewConfig

import kotlin.text.Regex
import kotlin.text.RegexOption

class CustomWebChromeClient(
    private val state : WebViewState,
    context: Context,
    val onChildWebViewVisibilityChanged: (Int) -> Unit,
    val onChildCanGoBackChanged: (Boolean) -> Unit,
    val onChildCanGoForwardChanged: (Boolean) -> Unit,
    private val customUserAgent : String? = null
) : WebChromeClient() {
    /**
     * Child WebViews are built on the application context rather than on the context that was
     * passed in.
     */
    private val appContext = context.applicationContext

    /**
     * At most one child exists at a time; this is null when none is open.
     */
    private var childWebView : WebView? = null
    private var childParentLayout : FrameLayout? = null

    /**
     * Only onCreateWindow calls this, after closeChild, so a new child never stacks on top of an
     * old one.
     */
    private fun createChildWebView(): WebView = WebView(appContext).apply {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // With multiple windows off, the child never calls onCreateWindow again; a new window
            // from the parent replaces the open child.
            setSupportMultipleWindows(false) // Set to false for child webview.

            this.setUseWideViewPort(false)
            this.userAgentString = WebViewConfig.generateUserAgent(this.userAgentString, customUserAgent)
        }
        webViewClient = object : WebViewClient() {
            // Back and forward availability is pushed after every history change so the host can
            // enable or disable its controls for the child.
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                onChildCanGoBackChanged(view?.canGoBack() ?: false)
                onChildCanGoForwardChanged(view?.canGoForward() ?: false)
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // This clears the flag that onCreateWindow set when the child was created.
                state.isLoading = false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Check if a child web view is open on the app's own site. If true, close child web view.
                val regexStr = "^((\\bhttp\\b|\\bhttps\\b)://)?(\\bwww.\\b)?(brandshop|brand)\\.example"
                val regex = Regex(regexStr, RegexOption.IGNORE_CASE)
                if (url != null && regex.containsMatchIn(url)) {
                    closeChild()
                }
                super.onPageStarted(view, url, favicon)
            }
        }
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * The childGoBack, childGoForward, childReload and childStopLoading functions do nothing when
     * no child is open.
     */
    fun childGoBack() {
        childWebView?.goBack()
    }

    fun childGoForward() {
        childWebView?.goForward()
    }

    fun childReload() {
        childWebView?.reload()
    }

    fun childStopLoading() {
        childWebView?.stopLoading()
    }

    /**
     * The callbacks fire even when no child or layout exists. The WebView is removed, stopped and
     * destroyed only when a parent layout is set, and it is detached from the layout before it is
     * destroyed.
     */
    fun closeChild() {
        onChildCanGoBackChanged(false)
        onChildCanGoForwardChanged(false)
        onChildWebViewVisibilityChanged(View.GONE)
        childParentLayout?.apply {
            removeAllViews()
            childWebView?.run {
                stopLoading()
                removeAllViews()
                destroy()
            }
            childWebView = null
            visibility = View.GONE
        }
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog : Boolean,
        isUserGesture : Boolean,
        resultMsg : Message?
    ) : Boolean {
        val parentLayout = childParentLayout
        val context = view?.context
        // This is the link under the parent's last hit test, which the external-browser branch
        // uses.
        val childUrl = view?.hitTestResult?.extra

        // The external branch returns true without using resultMsg, so no child window is created.
        if (context != null && state.canOpenExternalLinksInBrowser && childUrl != null) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(childUrl)))
            return true
        }

        // Hosting in-app needs both a parent layout and a user gesture; in any other case the base
        // implementation decides.
        return if (parentLayout != null && isUserGesture) {
            closeChild()
            state.isLoading = true
            parentLayout.visibility = View.VISIBLE

            childWebView = createChildWebView()
            parentLayout.addView(childWebView)
            (resultMsg?.obj as? WebView.WebViewTransport)?.webView = childWebView
            resultMsg?.sendToTarget()

            onChildWebViewVisibilityChanged(View.VISIBLE)
            true
        } else {
            super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Only titles from WebViews that use this client reach state; the child has no chrome
        // client set.
        state.pageTitle = title
    }

    /**
     * Closes the child first, while the layout is still referenced, because closeChild destroys
     * the child only through that layout.
     */
    fun removeChildParentLayout() {
        closeChild()
        childParentLayout = null
    }

    /**
     * Replacing the layout does not close a child already placed in the previous one.
     */
    fun setChildParentLayout(view : FrameLayout) {
        childParentLayout = view
    }
}
