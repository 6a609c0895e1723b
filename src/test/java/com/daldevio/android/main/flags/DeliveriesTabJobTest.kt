/*
 * Sets two StandInServer flags once for the class, then launches a signed-in session with a
 * deliveries view link. It checks the selected tab and waits until a WebView in the window has a
 * loaded URL. WebViews are found by a recursive walk of the view tree. The URL comes from
 * Robolectric's WebView shadow, which records loads instead of fetching pages.
 */
package com.daldevio.android.main.flags

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.daldevio.android.StartRunner
import com.daldevio.android.main.bottombar.BottomNavItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
import standin.server.StandInServer

/**
 * With native subscriptions off (the remote native-subs flag, and the tab bar listing "deliveries"), a deliveries link opens the
 * main screen on its Deliveries tab, which loads the user's deliveries page in its web view.
 */
@RunWith(StartRunner::class)
class DeliveriesTabJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            // Set in @BeforeClass, so both values are in place before launchSignedInMain runs.
            StandInServer.flags["native-subs"] = false
            StandInServer.flags["tab-bar-sequence"] = listOf("diffusers", "deliveries", "discover", "settings")
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Depth-first: a WebView yields itself, a ViewGroup yields the WebViews of its children in
     * order, and any other view yields an empty list.
     */
    private fun View.webViews(): List<WebView> =
        if (this is WebView) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).webViews() } }.orEmpty()

    @Test
    fun deliveriesLinkOpensTheDeliveriesTab() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/deliveries"))
        val main = launchSignedInMain("deliveries", intent = link).first
        assertEquals(BottomNavItem.Deliveries, main.mainFragment()!!.provideViewModel().selectedTab.value)
        // The page loads asynchronously, so the loop idles the activity until a URL is recorded.
        // It fails after 20,000 ms, reporting how many WebViews were found.
        val end = System.currentTimeMillis() + 20_000
        while (main.window.decorView.webViews().none { shadowOf(it).lastLoadedUrl != null }) {
            check(System.currentTimeMillis() < end) { "no page loaded: ${main.window.decorView.webViews().size} web views" }
            main.idle()
        }
        val url = main.window.decorView.webViews().firstNotNullOf { shadowOf(it).lastLoadedUrl }
        // The URL doubles as the failure message. Only its ending is checked, so the host part may
        // differ.
        assertTrue(url, url.endsWith("shop/deliveries"))
    }
}
