/*
 * Launches a signed-in session and taps the Shop title. It then polls the window's view tree until
 * a WebView's shadow records a loaded URL or 20 seconds pass. Only the URL's ending,
 * shop/marketplace, is checked.
 */
package com.daldevio.android.marketplace.common

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import standin.click
import standin.idle
import standin.launchSignedInMain

/** The main screen's Shop tab loads the signed-in user's shop link (multipass) from the stand-in back end in its web view. */
@RunWith(StartRunner::class)
class ShopTabJobTest {

    @After
    fun stop() = stopKoin()

    /**
     * The same depth-first walk: WebViews are collected from every nested ViewGroup, and other
     * views add nothing.
     */
    private fun View.webViews(): List<WebView> =
        if (this is WebView) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).webViews() } }.orEmpty()

    @Test
    fun shopTabLoadsTheUsersShopLink() {
        val main = launchSignedInMain("shop").first
        main.click(main.getString(R.string.title_shop))
        val end = System.currentTimeMillis() + 20_000
        // Each pass idles the activity so the tab switch and the link fetch can go on; the failure
        // message counts the WebViews found.
        while (main.window.decorView.webViews().none { shadowOf(it).lastLoadedUrl != null }) {
            check(System.currentTimeMillis() < end) { "no page loaded: ${main.window.decorView.webViews().size} web views" }
            main.idle()
        }
        val url = main.window.decorView.webViews().firstNotNullOf { shadowOf(it).lastLoadedUrl }
        assertTrue(url, url.endsWith("shop/marketplace"))
    }
}
