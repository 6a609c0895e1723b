/*
 * Hosts an Android WebView in Compose, wrapped in a SwipeRefreshLayout, with an optional Compose
 * layer that can be shown in place of the page. The remember functions produce a WebViewState, and
 * WebView turns its constraints into layout params for WebViewWrapper. The wrapper remembers the
 * two clients and routes back presses to the navigator. Its AndroidView factory builds the view
 * tree and stores the WebView and front layer in the state, update reapplies the flags, and
 * onRelease destroys and clears them. The saver stores the title, URL, flags and the WebView's
 * Bundle; createWebView reapplies that Bundle the next time a WebView is built.
 */
package com.daldevio.designsystem.components

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.w
import com.daldevio.base.utility.WebViewConfig
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import androidx.activity.compose.BackHandler as BackHandlerEffect

/**
 * Creates a [WebViewState] that is remembered across compositions.
 *
 * A new [WebViewState] is created whenever one of [scope], [pullToRefreshEnabled], [showFrontLayer] or [show] changes.

 * @param scope [CoroutineScope] used as a key for remembering the state.
 * @param pullToRefreshEnabled this option will allow to enable pull to refresh
 * @param showFrontLayer this option will allow to show the front layer
 * @param show the state of the webview.
 */
@Composable
fun rememberWebViewState(
    scope: CoroutineScope = rememberCoroutineScope(),
    pullToRefreshEnabled: Boolean = false,
    showFrontLayer: Boolean = false,
    show: Boolean = false,
): WebViewState = remember(scope, pullToRefreshEnabled, showFrontLayer, show) { WebViewState(pullToRefreshEnabled, showFrontLayer, show) }

/**
 * Creates a [WebViewState] that is remembered across compositions
 * and saved across activity recreation.
 *
 * @param pullToRefreshEnabled this option will allow to enable pull to refresh
 * @param showFrontLayer this option will allow to show the front layer
 */
@Composable
fun rememberSaveableWebViewState(pullToRefreshEnabled: Boolean = false, showFrontLayer: Boolean = false): WebViewState =
    rememberSaveable(
        pullToRefreshEnabled,
        showFrontLayer,
        saver = webStateSaver,
    ) {
        // The flags are rememberSaveable inputs, so changing either one drops the saved state and
        // builds a fresh WebViewState.
        WebViewState(pullToRefreshEnabled, showFrontLayer)
    }

/**
 * The same five key strings go to both lambdas, so save and restore always read and write matching
 * entries.
 */
val webStateSaver: Saver<WebViewState, Any> = run {
    val pageTitleKey = "pagetitle"
    val lastLoadedUrlKey = "lastloaded"
    val pullToRefreshEnabledKey = "pullToRefresh"
    val showFrontLayer = "frontLayer"
    val bundleKey = "bundle"
    // mapSaver needs every value to be storable in a Bundle; the Strings, Booleans and the nested
    // Bundle saved here all are.
    mapSaver(
        save = { saveWebViewState(pageTitleKey, lastLoadedUrlKey, pullToRefreshEnabledKey, showFrontLayer, bundleKey, this, it) },
        restore = { restoreState(pullToRefreshEnabledKey, showFrontLayer, pageTitleKey, lastLoadedUrlKey, bundleKey, it) },
    )
}

/**
 * Forwards to restoreWebViewState with the arguments in the same order.
 */
private fun restoreState(
    pullToRefreshEnabledKey: String,
    showFrontLayer: String,
    pageTitleKey: String,
    lastLoadedUrlKey: String,
    bundleKey: String,
    it: Map<String, Any?>,
): WebViewState =
    restoreWebViewState(pullToRefreshEnabledKey, showFrontLayer, pageTitleKey, lastLoadedUrlKey, bundleKey, it)

/**
 * A new WebViewNav is built whenever scope or key changes, so keying by URL or screen gives each
 * its own navigator.
 */
@Composable
fun rememberWebViewNav(key: String? = null, scope: CoroutineScope = rememberCoroutineScope()): WebViewNav = remember(scope, key) { WebViewNav(key, scope) }

/**
 * A wrapper around the Android View WebView to provide a basic WebView composable.
 *
 * @param webViewState the webview state holder where the WebView will update its values.
 * @param captureBackPresses set to true to have this Composable capture back presses and navigate the WebView back.
 * @param navigator an optional navigator object that can be used to control the WebView's navigation from outside the composable.
 * @param onPullToRefresh load on pull to refresh.
 * @param onDispose method to be invoked when the WebView is released.
 * @param userAgent this string will represent the user agent to be sent along the requests made by the webview.
 * @param content composable function to be used to render ui on top of the webview.
 */
@Composable
fun WebView(
    webViewState: WebViewState,
    modifier: Modifier = Modifier,
    navigator: WebViewNav = rememberWebViewNav(),
    captureBackPresses: Boolean = true,
    onPullToRefresh: (() -> Unit)? = null,
    onDispose: () -> Unit = { },
    userAgent: String? = null,
    content: (@Composable () -> Unit)? = null,
) = BoxWithConstraints(modifier = modifier) {
    // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT. For example,
    // fillMaxWidth makes the width fixed, so the view fills it with -1; an unbounded width gives
    // -2, so it wraps its content.
    val width = if (constraints.hasFixedWidth) -1 else -2
    val height = if (constraints.hasFixedHeight) -1 else -2
    val layoutParams = FrameLayout.LayoutParams(width, height)
    // The outer box already applied the caller's modifier, so only a plain Modifier is passed on.
    WebViewWrapper(
        webViewState,
        Modifier,
        layoutParams,
        navigator,
        captureBackPresses,
        onPullToRefresh,
        onDispose,
        userAgent,
        content,
    )
}

@Composable
private fun WebViewWrapper(
    state: WebViewState,
    modifier: Modifier = Modifier,
    layoutParams: FrameLayout.LayoutParams,
    navigator: WebViewNav = rememberWebViewNav(),
    captureBackPresses: Boolean = true,
    onPullToRefresh: (() -> Unit)? = null,
    onDispose: () -> Unit = {},
    userAgent: String? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val context = LocalContext.current
    // Both clients are keyed on state and navigator, so recompositions reuse the same instances
    // that update reassigns.
    val webClient = remember(state, navigator) { CustomWebViewClient(state, navigator) }
    val chromeClient = remember(state, navigator) {
        CustomWebChromeClient(
            state,
            context,
            { navigator.setIsChildOpen(it == 0) },
            { navigator.setCanChildGoBack(it) },
            { navigator.setCanChildGoForward(it) },
            userAgent,
        )
    }

    // state.webView is null until the factory has run, so the effect starts only in a composition
    // that sees a non-null WebView. It restarts if the WebView or chrome client is replaced.
    state.webView?.let { webView ->
        LaunchedEffect(webView, chromeClient) {
            navigator.handleNavigationEvents(webView, chromeClient)
        }
    }

    // When capture is off or the navigator cannot go back, the handler is disabled and back
    // presses pass through to the system.
    BackHandlerEffect(captureBackPresses && navigator.canGoBack) {
        navigator.navigateBack()
    }

    AndroidView(
        factory = { ctx ->
            createRefreshableLayout(
                state,
                chromeClient,
                webClient,
                userAgent,
                content,
                layoutParams,
                onPullToRefresh,
                ctx,
            )
        },
        modifier = modifier,
        onRelease = { disposeWebView(onDispose, state, chromeClient, it) },
        update = {
            state.webView?.webViewClient = webClient
            updateWebViewLayers(state, it)
        },
    )
}

/**
 * Both helpers read the state's current views, so they do nothing to views that are already
 * cleared.
 */
private fun updateWebViewLayers(state: WebViewState, swipeRefreshLayout: SwipeRefreshLayout) {
    updatePullToRefresh(state.isPullToRefreshEnabled, state.webView, swipeRefreshLayout)
    updateLayerVisibility(state.showFrontLayer, state.webView, state.frontLayerView)
}

private fun saveWebViewState(
    pageTitleKey: String,
    lastLoadedUrlKey: String,
    pullToRefreshEnabledKey: String,
    showFrontLayer: String,
    bundleKey: String,
    scope: SaverScope,
    state: WebViewState,
): Map<String, Any?> {
    // With no WebView attached, an empty Bundle is saved, and the restore treats it the same way
    // as any other saved Bundle.
    val bundle = Bundle()
    state.webView?.saveState(bundle)

    return mapOf(
        pageTitleKey to state.pageTitle,
        lastLoadedUrlKey to state.lastLoadedUrl,
        pullToRefreshEnabledKey to state.isPullToRefreshEnabled,
        showFrontLayer to state.showFrontLayer,
        bundleKey to bundle,
    )
}

/**
 * Restores a [WebViewState] from a saved map.
 */
fun restoreWebViewState(
    pullToRefreshEnabledKey: String,
    showFrontLayer: String,
    pageTitleKey: String,
    lastLoadedUrlKey: String,
    bundleKey: String,
    it: Map<String, Any?>,
): WebViewState {
    // The Boolean casts throw if a key is missing or null; maps from saveWebViewState always
    // contain both keys. The title, URL and Bundle are cast as nullable.
    val bundleSaved = it[bundleKey] as Bundle?
    val pullToRefreshEnabled = it[pullToRefreshEnabledKey] as Boolean
    // In this initializer, showFrontLayer still refers to the key parameter; only after this line
    // does the name refer to the Boolean.
    val showFrontLayer = it[showFrontLayer] as Boolean
    val webViewState =
        WebViewState(
            pullToRefreshEnabled,
            showFrontLayer,
        ).apply {
            // viewState keeps the Bundle until createWebView passes it to WebView.restoreState.
            pageTitle = it[pageTitleKey] as String?
            lastLoadedUrl = it[lastLoadedUrlKey] as String?
            viewState = bundleSaved
        }

    return webViewState
}

private fun createRefreshableLayout(
    state: WebViewState,
    chromeClient: CustomWebChromeClient,
    webClient: CustomWebViewClient,
    userAgent: String?,
    content: (@Composable () -> Unit)?,
    layoutParams: FrameLayout.LayoutParams,
    onPullToRefresh: (() -> Unit)?,
    context: Context,
): SwipeRefreshLayout {
    // Debugging is turned off again for every new layout; if the call throws, the failure is only
    // logged and the view is still built.
    try {
        WebView.setWebContentsDebuggingEnabled(false)
    } catch (e: Exception) {
        Timber.w(Domain.DESIGNSYSTEM, "WebView", "Failed to set WebContentsDebuggingEnabled.")
    }
    return createWebView(
        context,
        state,
        chromeClient,
        webClient,
        userAgent,
    ).also {
        // The WebView is stored before the front layer is built, so the state holds it from the
        // moment the factory returns.
        state.webView = it
    }.run {
        // A ComposeView exists only when content is given; otherwise frontLayerView is not set,
        // and the visibility helpers skip the null layer.
        val contentView = content?.let {
            ComposeView(context = context).apply {
                setContent(it)
                state.frontLayerView = this@apply
            }
        }
        // This empty full-size frame is handed to the chrome client as the parent layout for child
        // windows.
        val innerLayout = FrameLayout(context).apply {
            this.layoutParams = ViewGroup.LayoutParams(-1, -1)
            chromeClient.setChildParentLayout(this)
        }
        // Later children draw on top, so the stack from bottom to top is the WebView, the
        // child-window frame, then the Compose layer.
        val outerLayout = FrameLayout(context).apply {
            this.layoutParams = ViewGroup.LayoutParams(-1, -1)
            addView(this@run)
            addView(innerLayout)
            contentView?.let {
                addView(it)
            }
        }
        // The initial flags are applied here as well as in update, so the very first frame already
        // has the right refresh and layer state.
        SwipeRefreshLayout(context).apply {
            this.layoutParams = layoutParams
            setOnRefreshListener { handleRefresh(onPullToRefresh, this) }
            addView(outerLayout)
            updatePullToRefresh(state.isPullToRefreshEnabled, this@run, this)
            updateLayerVisibility(state.showFrontLayer, this@run, contentView)
        }
    }
}

/**
 * The spinner is cleared as soon as the callback returns, so it never stays visible while any
 * async reload runs.
 */
private fun handleRefresh(
    onPullToRefresh: (() -> Unit)?,
    swipeRefreshLayout: SwipeRefreshLayout,
) {
    onPullToRefresh?.invoke()
    swipeRefreshLayout.isRefreshing = false
}

/**
 * onDispose runs first, while the WebView is still alive. The references are cleared afterwards so
 * that no later composition picks up the destroyed instance.
 */
private fun disposeWebView(
    onDispose: () -> Unit,
    state: WebViewState,
    chromeClient: CustomWebChromeClient,
    swipeRefreshLayout: SwipeRefreshLayout,
) {
    onDispose()
    state.webView?.apply {
        stopLoading()
        webChromeClient = null
        removeAllViews()
        destroy()
    }
    state.webView = null
    state.frontLayerView = null
    chromeClient.removeChildParentLayout()
}

/**
 * When both layers exist, exactly one is visible: GONE also removes the hidden one from layout.
 */
private fun updateLayerVisibility(isFrontLayerVisible: Boolean, backgroundLayer: WebView?, foregroundLayer: ComposeView?) {
    if (isFrontLayerVisible) {
        backgroundLayer?.visibility = View.GONE
        foregroundLayer?.visibility = View.VISIBLE
    } else {
        backgroundLayer?.visibility = View.VISIBLE
        foregroundLayer?.visibility = View.GONE
    }
}

/**
 * When enabled, the layout's enabled flag follows the Boolean that ObservableWebView reports
 * through its callback, so swiping works only when the page allows it. When disabled, the callback
 * is removed and the layout stays off.
 */
private fun updatePullToRefresh(
    isPullToRefreshEnabled: Boolean,
    it: ObservableWebView?,
    swipeRefreshLayout: SwipeRefreshLayout?,
) {
    if (isPullToRefreshEnabled) {
        it?.setOnSwipeToRefreshCallback {
            setRefreshEnabled(
                swipeRefreshLayout,
                it,
            )
        }
    } else {
        it?.clearSwipeToRefreshCallback()
        swipeRefreshLayout?.isEnabled = false
    }
}

private fun setRefreshEnabled(swipeRefreshLayout: SwipeRefreshLayout?, isEnabled: Boolean) {
    swipeRefreshLayout?.isEnabled = isEnabled
}

/**
 * The settings allow JavaScript, storage and pop-up windows, and setSupportMultipleWindows routes
 * new windows through the chrome client.
 */
private fun createWebView(context: Context, webViewState: WebViewState, webChromeClient: CustomWebChromeClient, webViewClient: CustomWebViewClient, customUserAgent: String?): ObservableWebView =
    ObservableWebView(context).apply {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportMultipleWindows(true)
            // The WebView's default agent string is combined with the optional custom one.
            userAgentString = WebViewConfig.generateUserAgent(this.userAgentString, customUserAgent)
        }
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFocusable = true
        isFocusableInTouchMode = true
        // Restoring from the saved Bundle brings back the back/forward history before the clients
        // are attached.
        webViewState.viewState?.let {
            restoreState(it)
        }
        this.webChromeClient = webChromeClient
        this.webViewClient = webViewClient
        // Draws the WebView into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }
