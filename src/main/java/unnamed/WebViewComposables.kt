/*
 * Embeds an ObservableWebView in Compose through AndroidView, inside a SwipeRefreshLayout that
 * also stacks a frame for custom views and an optional ComposeView front layer. WebView measures
 * its constraints to choose layout params. WebViewWrapper remembers the two web clients and the
 * factory object, and WebViewUpdateListener builds the view tree and stores the web view and
 * ComposeView in the shared WebViewState2. The update lambda later reapplies the pull-to-refresh
 * and front-layer flags from that state, and the release lambda destroys the web view and clears
 * it from the state. stateSaver persists the state's fields plus the web view's own Bundle, which
 * createWebView restores when it builds a new web view.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daldevio.designsystem.components.ObservableWebView
import kotlinx.coroutines.CoroutineScope

/**
 * The key names are fixed, so save and restore must stay in step; restore casts pullToRefresh and
 * frontLayer to non-null Boolean, so a map missing either throws.
 */
val stateSaver =
    run {
        val pageTitleKey = "pagetitle"
        val lastLoadedKey = "lastloaded"
        val pullRefreshKey = "pullToRefresh"
        val frontLayerKey = "frontLayer"
        val bundleKey = "bundle"

        // The web view's state is written into a fresh Bundle on every save; with no web view
        // attached, an empty Bundle is saved.
        mapSaver<WebViewState2>(
            save = { state ->
                mapOf(
                    pageTitleKey to state.pageTitle,
                    lastLoadedKey to state.lastLoaded,
                    pullRefreshKey to state.pullToRefresh,
                    frontLayerKey to state.frontLayer,
                    bundleKey to
                        Bundle().also { b ->
                            state.webView?.saveState(b)
                        },
                )
            },
            restore = { map ->
                WebViewState2(
                    pullToRefresh = map[pullRefreshKey] as Boolean,
                    frontLayer = map[frontLayerKey] as Boolean,
                ).also {
                    // The restored Bundle is only held here and is applied when createWebView
                    // builds the next web view.
                    it.pageTitle = map[pageTitleKey] as String?
                    it.lastLoaded = map[lastLoadedKey] as String?
                    it.savedState = map[bundleKey] as Bundle?
                }
            },
        )
    }

/**
 * Keyed on scope and both flags, so changing either flag yields a new WebViewState2 without the
 * previous title, lastLoaded or saved Bundle; plain remember is used, so stateSaver is not applied
 * here.
 */
@Composable
fun rememberWebViewState(
    scope: CoroutineScope = rememberCoroutineScope(),
    pullToRefresh: Boolean = false,
    frontLayer: Boolean = false,
): WebViewState2 =
    remember(scope, pullToRefresh, frontLayer) {
        WebViewState2(pullToRefresh = pullToRefresh, frontLayer = frontLayer)
    }

/**
 * A new WebViewController is created whenever url or scope changes.
 */
@Composable
fun rememberWebViewNav(
    url: String? = null,
    scope: CoroutineScope = rememberCoroutineScope(),
): WebViewController = remember(scope, url) { WebViewController(url, scope) }

// Builds the swipe-refresh container that hosts the web view, the custom view layer and the optional front layer.
private class WebViewUpdateListener(
    private val webViewState: WebViewState2,
    private val client: PopupWebChromeClient,
    private val wvClient: WebViewClientImpl,
    private val userAgent: String?,
    private val content: (@Composable () -> Unit)?,
    private val params: LayoutParams,
    private val onLoadCallback: (() -> Unit)?,
) : Function1<Context, SwipeRefreshLayout> {
    /**
     * AndroidView calls this when it creates the view; the web view is stored in the state first,
     * so later callbacks can find it there.
     */
    override fun invoke(ctx: Context): SwipeRefreshLayout {
        // This is a static switch, so it turns off contents debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)
        val wv = createWebView(ctx, webViewState, client, wvClient, userAgent)
        webViewState.webView = wv

        val cv: ComposeView? =
            content?.let {
                ComposeView(ctx).also { c ->
                    c.setContent(it)
                    webViewState.composeView = c
                }
            }

        val container =
            FrameLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }

        // The chrome client gets this frame, which the stacking below places over the web view and
        // under the optional ComposeView.
        client.setCustomViewContainer(container)

        val webViewContainer =
            FrameLayout(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                // The order of addView sets the drawing order, bottom to top: web view,
                // custom-view frame, then the ComposeView.
                addView(wv)
                addView(container)
                cv?.let { addView(it) }
            }

        val mref =
            SwipeRefreshLayout(ctx).apply {
                layoutParams = params
                // A pull only runs onLoadCallback (the caller's onUpdate) and clears the spinner
                // at once; the web view itself is not reloaded here.
                setOnRefreshListener {
                    onLoadCallback?.invoke()
                    isRefreshing = false
                }
                addView(webViewContainer)
            }
        updateSwipeRefresh(webViewState.pullToRefresh, wv, mref)
        updateVisibility(webViewState.frontLayer, wv, cv)
        return mref
    }
}

@Composable
fun WebView(
    webViewState: WebViewState2,
    modifier: Modifier = Modifier,
    controller: WebViewController = rememberWebViewNav(),
    allowBack: Boolean = true,
    onUpdate: (() -> Unit)? = null,
    onRefresh: () -> Unit = {},
    userAgent: String? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // A bounded axis gets MATCH_PARENT and an unbounded one WRAP_CONTENT; inside a vertically
    // scrolling column, for example, height becomes WRAP_CONTENT while width stays MATCH_PARENT.
    BoxWithConstraints(modifier, propagateMinConstraints = false) {
        val width =
            if (constraints.hasBoundedWidth) {
                LayoutParams.MATCH_PARENT
            } else {
                LayoutParams.WRAP_CONTENT
            }
        val height =
            if (constraints.hasBoundedHeight) {
                LayoutParams.MATCH_PARENT
            } else {
                LayoutParams.WRAP_CONTENT
            }
        // The caller's modifier is already applied to the box, so the wrapper receives a plain
        // Modifier.
        WebViewWrapper(
            webViewState = webViewState,
            modifier = Modifier,
            controller = controller,
            allowBack = allowBack,
            onUpdate = onUpdate,
            onRefresh = onRefresh,
            userAgent = userAgent,
            content = content,
            params = LayoutParams(width, height),
        )
    }
}

@Composable
private fun WebViewWrapper(
    webViewState: WebViewState2,
    modifier: Modifier = Modifier,
    params: LayoutParams,
    controller: WebViewController = rememberWebViewNav(),
    allowBack: Boolean = true,
    onUpdate: (() -> Unit)? = null,
    onRefresh: () -> Unit = {},
    userAgent: String? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val ctx = LocalContext.current
    // Keyed on webViewState alone, so this client is rebuilt only when the state object changes.
    val wvClient =
        remember(webViewState) {
            WebViewClientImpl(webViewState, controller)
        }
    val client =
        remember(webViewState, controller) {
            // A loading percent of exactly 0 sets sessionActive to true and any other value sets
            // it to false; the back and forward flags are copied into requestPending and
            // overlayShown.
            PopupWebChromeClient(
                webViewState = webViewState,
                context = ctx,
                setWvLoading = { percent -> controller.sessionActive = percent == 0 },
                setBackState = { can -> controller.requestPending = can },
                setForwardState = { can -> controller.overlayShown = can },
                userAgent = userAgent,
            )
        }

    // No command collection starts until the factory has stored a web view in the state; the
    // effect restarts whenever the web view or the client changes.
    val webView = webViewState.webView
    webView?.let {
        LaunchedEffect(webView, client) {
            controller.collectCommands(webView, client)
        }
    }
    // Back presses are intercepted only while allowBack is true and the controller reports an
    // active session.
    BackHandler(enabled = allowBack && controller.isSessionActive()) { controller.goBack() }

    // AndroidView uses this factory only when it creates the view, so rebuilding it does not
    // replace a view that already exists.
    val wvLayout =
        remember(webViewState, client, wvClient, userAgent, content, params, onUpdate) {
            WebViewUpdateListener(
                webViewState = webViewState,
                client = client,
                wvClient = wvClient,
                userAgent = userAgent,
                content = content,
                params = params,
                onLoadCallback = onUpdate,
            )
        }

    // On release, onRefresh runs first; then the web view is stopped and destroyed, and both views
    // are cleared from the state, so the next factory call starts fresh and a later save writes an
    // empty Bundle.
    val onDispose: (SwipeRefreshLayout) -> Unit = { swr ->
        onRefresh.invoke()
        webViewState.webView?.apply {
            stopLoading()
            removeAllViews()
            destroy()
        }
        webViewState.webView = null
        webViewState.composeView = null
        client.detachContainer()
    }

    // Each call re-reads the views from webViewState and takes only the refresh layout from its
    // argument.
    val onUpdateFactory: (SwipeRefreshLayout) -> Unit = { swl ->
        updateSwipeRefresh(webViewState.pullToRefresh, webViewState.webView, swl)
        updateVisibility(webViewState.frontLayer, webViewState.webView, webViewState.composeView)
    }

    AndroidView(
        factory = wvLayout,
        modifier = modifier,
        onRelease = onDispose,
        update = onUpdateFactory,
    )
}

/**
 * When p is true, the web view's callback decides through its Boolean whether the refresh gesture
 * is enabled; when p is false, the callback is removed and the gesture stays off.
 */
private fun updateSwipeRefresh(
    p: Boolean,
    wv: ObservableWebView?,
    mref: SwipeRefreshLayout?,
) {
    if (p) {
        wv?.setOnSwipeToRefreshCallback { c -> mref?.isEnabled = c }
    } else {
        wv?.clearSwipeToRefreshCallback()
        mref?.isEnabled = false
    }
}

private fun updateVisibility(
    f: Boolean,
    wv: WebView?,
    cv: ComposeView?,
) {
    // Only one layer is shown at a time; when f is true and there is no ComposeView, the web view
    // is hidden and nothing takes its place.
    if (f) {
        wv?.visibility = View.GONE
        cv?.visibility = View.VISIBLE
    } else {
        wv?.visibility = View.VISIBLE
        cv?.visibility = View.GONE
    }
}

private fun createWebView(
    ctx: Context,
    state: WebViewState2,
    client: PopupWebChromeClient,
    wvClient: WebViewClientImpl,
    userAgent: String?,
): ObservableWebView =
    ObservableWebView(ctx).apply {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            loadsImagesAutomatically = true
            // Together with multiple-window support, this lets pages call window.open, which
            // WebView passes to the chrome client's onCreateWindow.
            javaScriptCanOpenWindowsAutomatically = true
            // When this is false, the page's viewport meta tag is ignored and the layout width
            // follows the view's width.
            useWideViewPort = false
            // In compatibility mode, some insecure content may load on secure pages, as WebView
            // decides.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportMultipleWindows(true)
            userAgent?.let { userAgentString = it }
        }

        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        isFocusable = true
        isFocusableInTouchMode = true
        // This restores the back/forward history saved by stateSaver, and it runs only when a
        // saved Bundle is present.
        state.savedState?.let { restoreState(it) }

        webChromeClient = client
        webViewClient = wvClient
    }
