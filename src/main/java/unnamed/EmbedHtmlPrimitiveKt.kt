package unnamed

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity

/**
 * Renders the receiver's embedded HTML in a WebView, laid out by the receiver's size and style.
 *
 * @param modifier Modifier to be applied to the layout holding the WebView.
 */
@Composable
public fun EmbedContent.EmbedContentScope.Compose(
    modifier: Modifier
) {
    val chromeClient = LocalWebCompositionLocals.current
    // Stays null until the factory runs, so nothing is loaded before the WebView exists.
    val webViewObject: MutableState<WebView?> = remember { mutableStateOf(null) }
    // Keyed on the WebView, so the HTML loads once per created view, not on each recomposition.
    webViewObject.value?.let { webView ->
        LaunchedEffect(webView) {
            // A fixed 1.0 scale and zero body margin keep the content at the WebView's size rather
            // than zoomed or inset.
            val customMeasurerScript = """
                    <head>
                        <meta
                            name='viewport'
                            content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'
                        />
                    </head>
                    <body style='margin: 0; padding: 0'>
                        ${embed}
                    </body>"""
            // A null MIME type leaves the choice to the WebView's default.
            webView.loadDataWithBaseURL(null, customMeasurerScript, null, "utf-8", null)
        }
    }

    // Lay out the WebView within the size given by the primitive.
    BoxWithConstraints(
        modifier = modifier.then(
            Modifier.primitiveSize(
                FillDirection.FILL,
                this.size,
                this.style,
                LocalDensity.current
            )
        ),
        propagateMinConstraints = false
    ) {
        // We are ready to render the html content
        val layoutParams = FrameLayout.LayoutParams(
            if (constraints.hasBoundedWidth) ViewGroup.LayoutParams.MATCH_PARENT else
                ViewGroup.LayoutParams.WRAP_CONTENT,
            if (constraints.hasBoundedHeight) ViewGroup.LayoutParams.MATCH_PARENT else
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Axes without a bound use WRAP_CONTENT, since MATCH_PARENT has no size to fill there.
        WebViewScaffold(
            factory = { context ->
                // Scaffold the WebView and apply the layout parameters computed above.
                // Note that this is the Android view _within_ the WebView, not the Compose
                // modifiers on the WebView itself.
                WebView(context).apply {
                    // Scrolling is off so gestures are left to the enclosing Compose layout.
                    this.isNestedScrollingEnabled = false
                    this.isScrollContainer = false
                    // If a WebView lacks these setters, the NoSuchMethodError is swallowed and the
                    // view is still built.
                    try {
                        settings.run {
                            // Need JavaScript to allow script execution.
                            @Suppress("SetJavaScriptEnabled")
                            javaScriptEnabled = true

                            // Media should work automatically, not gated on a gesture
                            mediaPlaybackRequiresUserGesture = false
                        }
                    } catch (e: NoSuchMethodError) {
                        // Ignored: the WebView keeps its default settings.
                    }
                    this.layoutParams = layoutParams
                    webChromeClient = chromeClient
                    // Publishing the view triggers recomposition, which starts the load effect
                    // above.
                    webViewObject.value = this
                }
            })
    }
}
