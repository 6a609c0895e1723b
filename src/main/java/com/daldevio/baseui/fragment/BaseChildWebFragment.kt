/*
 * Sets up a web view for a child fragment and manages a helper browser for windows the page opens.
 * setupWebView must run first, since it creates the ChildWebChromeClient that handleBackNavigation
 * reads. The main page's load state goes to viewModel.state and moves to content when a page
 * finishes. When the page opens a window on a user gesture, the chrome client places a fresh
 * WebView in the helper layout, slides the state layout up and hands the new view back to WebView.
 * Back navigation then walks that view's history before hiding the helper with a slide-down
 * animation.
 */
package com.daldevio.baseui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.R
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.designsystem.components.ObservableWebView
import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.FragmentHost

abstract class BaseChildWebFragment<T : BaseViewModel, J: FragmentHost> : BaseChildFragment<T, J>() {

    lateinit var childWebChromeClient: ChildWebChromeClient

    /**
     * When online, it sets the state to progress and returns true so the caller can go on loading.
     * When offline, it sets the offline state and returns false.
     */
    fun showLoadingOrOffline() : Boolean {
        return if (NetworkUtility.isOnline()) {
            viewModel.state.set("progress")
            true
        } else {
            viewModel.state.set("offline")
            false
        }
    }

    /**
     * Back goes first through the helper browser's history, then closes the helper, then goes
     * through the main web view's history. False means nothing was handled and the press can go on
     * to the host. This throws if setupWebView has not run, because childWebChromeClient is
     * lateinit.
     */
    fun handleBackNavigation(webView: WebView): Boolean {
        return when {
            childWebChromeClient.isHelperBrowserVisible() -> {
                // canGoBackInWebView is null when no helper WebView exists, and that counts as not
                // being able to go back.
                if (childWebChromeClient.canGoBackInWebView() == true)
                    childWebChromeClient.goBackInWebView()
                else
                    childWebChromeClient.hideHelperBrowser()
                return true
            }
            webView.canGoBack() -> {
                webView.goBack()
                true
            }
            else -> false
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(
        webView: ObservableWebView,
        helperBrowserLayout: FrameLayout,
        helperBrowserStateLayout: SimpleStatefulLayout,
        swipeRefreshLayout: SwipeRefreshLayout? = null,
        customUserAgent: String? = null
    ) {

        // Web contents debugging stays disabled
        WebView.setWebContentsDebuggingEnabled(false)

        with(webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // Pages loaded over HTTPS may not load HTTP subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

            loadsImagesAutomatically = true

            // New windows are opened in the helper browser by ChildWebChromeClient
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true

            useWideViewPort = false

            // Without a custom agent, the WebView's default user agent is kept.
            if(customUserAgent != null)
                userAgentString = customUserAgent
        }

        childWebChromeClient = ChildWebChromeClient(helperBrowserLayout, helperBrowserStateLayout)
        webView.webChromeClient = childWebChromeClient

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                viewModel.state.set(SimpleStatefulLayout.State.CONTENT.key)
            }
        }

        // Custom swipe to refresh layout
        if (swipeRefreshLayout != null) {
            // The web view reports whether swipe-to-refresh should be allowed, and the refresh
            // layout is enabled or disabled to match.
            webView.setOnSwipeToRefreshCallback { enabled ->
                swipeRefreshLayout.isEnabled = enabled
            }
        }
    }

    /**
     * This is an inner class so it can reach requireContext(), which means its methods need the
     * fragment to be attached.
     */
    inner class ChildWebChromeClient(
        helperBrowserLayout: FrameLayout,
        helperBrowserStateLayout: SimpleStatefulLayout
    ) : WebChromeClient() {
        private val helperLayout = helperBrowserLayout
        private val stateLayout = helperBrowserStateLayout
        private var currentWebView: WebView? = null

        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            // Windows the page opens without a user gesture get the default handling, which
            // creates no window.
            return if (isUserGesture) {
                // The helper holds one WebView at a time, and any previous one is destroyed.
                helperLayout.removeAllViews()
                currentWebView?.destroy()

                stateLayout.visibility = View.VISIBLE
                stateLayout.setState("progress")

                val newWebView = WebView(requireContext())
                newWebView.settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    javaScriptCanOpenWindowsAutomatically = true
                    // The helper WebView cannot open further windows of its own.
                    setSupportMultipleWindows(false)
                    useWideViewPort = false
                    // Unlike the main view, the helper always uses this fixed user agent, whether
                    // or not setupWebView was given a custom one.
                    userAgentString = "ExampleAndroidApp/v2/3.11.9 (0)"
                }
                newWebView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        stateLayout.setState(SimpleStatefulLayout.State.CONTENT.key)
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        // Own site links close the helper browser
                        val siteRegex = "^((\\bhttp\\b|\\bhttps\\b)://)?(\\bwww.\\b)?(tryexample|example)\\.example".toRegex(RegexOption.IGNORE_CASE)
                        // The pattern needs the host at the start of the URL, after an optional
                        // http or https scheme and an optional www, ignoring case. A match starts
                        // the slide-down that removes this same WebView.
                        url?.let {
                            if (siteRegex.containsMatchIn(it)) {
                                hideHelperBrowser()
                            }
                        }

                        super.onPageStarted(view, url, favicon)
                    }
                }
                newWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

                helperLayout.addView(newWebView)

                (resultMsg?.obj as? WebView.WebViewTransport)?.webView = newWebView
                // Putting the new view in the transport and sending the message lets WebView load
                // the requested window into it. Without this, the opened page would have nowhere
                // to load.
                resultMsg?.sendToTarget()

                currentWebView = newWebView
                // The state layout, made visible above, slides up into view.
                val slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.animation_slide_up)
                stateLayout.startAnimation(slideUp)
                true

            } else {
                super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }
        }

        /**
         * The helper counts as open while the state layout is visible. It only becomes GONE at the
         * end of the slide-down, so it still reads as open during that animation.
         */
        fun isHelperBrowserVisible() = stateLayout.visibility == View.VISIBLE

        fun canGoBackInWebView() = currentWebView?.canGoBack()

        fun goBackInWebView() {
            currentWebView?.goBack()
        }

        fun hideHelperBrowser() {
            val slideDown = AnimationUtils.loadAnimation(requireContext(), R.anim.animation_slide_down)
            stateLayout.startAnimation(slideDown)
            slideDown.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // Clean-up waits for the animation to end: the views are removed, the WebView is
                // destroyed and cleared, and the layout is hidden. After that, canGoBackInWebView
                // returns null.
                override fun onAnimationEnd(animation: Animation) {
                    helperLayout.removeAllViews()
                    currentWebView?.destroy()
                    currentWebView = null
                    stateLayout.visibility = View.GONE
                }
            })
        }
    }
}
