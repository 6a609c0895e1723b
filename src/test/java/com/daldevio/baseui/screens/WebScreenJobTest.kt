/*
 * Hosts WebScreen with the help-center article URL from NavigationEvent.ToHelpCenter and checks
 * that the WebView it builds last loaded that URL.
 */
package com.daldevio.baseui.screens

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import unnamed.NavigationEvent

/** Settings -> help center: main's web screen loads the help-center page the menu entry names. */
@RunWith(StartRunner::class)
class WebScreenJobTest {

    @After
    fun stop() = stopKoin()

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private fun webView(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun helpCenterPageIsLoaded() {
        val url = NavigationEvent.ToHelpCenter().articleUrl
        val screen = ComposeScreen.host { WebScreen(title = "Help", urlToLoad = url) }
        assertEquals(url, shadowOf(webView(screen.window.decorView)!!).lastLoadedUrl)
    }
}
