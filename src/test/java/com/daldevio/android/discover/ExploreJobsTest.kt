/*
 * Hosts the Explore screen after a sign-up, with Koin's JsonApi replaced by an object that records
 * each requested URL and answers with one fixed discover file. One test checks that the first
 * request went to the remote flag's CDN URL and that the section and card titles render. The other
 * taps the card and checks that its external link reached showExternalWebView.
 */
package com.daldevio.android.discover

import android.net.Uri
import androidx.activity.ComponentActivity
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.base.featureflags.FeatureFlags
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import standin.signUpAndClaimOfficeDiffuser
import retrofit2.Response
import unnamed.JsonApi

/** The Explore tab (signed in): its sections from the discover CDN file, and a tapped item's link. */
@RunWith(StartRunner::class)
class ExploreJobsTest {

    @After
    fun stop() = stopKoin()

    /**
     * Every URL passed to fetch, in order; the first is compared with the CDN URL flag.
     */
    private val requested = mutableListOf<String>()

    // The CDN's discover file (no request leaves this machine): one vertical-card section whose card links out.
    private val cdn = object : JsonApi {
        override suspend fun fetch(url: String): Response<Map<String, Any>> {
            requested += url
            val json = """{"section_info": [{"id": "tips", "sequence": 1, "type": "vertical_card_horizontal_list", "title": "Scent tips"}],
                "tips": [{"id": "t1", "sequence": 1, "title": "Layer your scents", "description": "Two fragrances at once",
                  "image_url": "https://cdn.example/t1.png", "icon_url": "https://cdn.example/i1.png", "background_color": "#FFFFFF",
                  "foreground_color": "#000000", "button_background_color": "#000000",
                  "action": {"external_url": "https://www.vendor.example/blog/layering"}}]}"""
            // Gson parses the JSON into a Map with String keys, the shape JsonApi returns; numbers
            // come out as doubles.
            return Response.success(Gson().fromJson(json, object : TypeToken<Map<String, Any>>() {}.type))
        }
    }

    private val opened = mutableListOf<Uri>()

    // The tab as the main screen shows it (signed in); links out go to main's browser opener.
    private fun exploreTab(): ComponentActivity {
        // The module is loaded before the sign-up and the screen, so any later lookup of JsonApi
        // gets this object.
        loadKoinModules(module { single<JsonApi> { cdn } })
        signUpAndClaimOfficeDiffuser("explore")
        return ComposeScreen.host {
            ExploreScreen(
                showExternalWebView = { opened += it }, changeBottomNavBarVisibility = {}, onDeepLinkClicked = {},
                onUnreadCardsChange = {}, mainDLAction = null, onReportScreenEvent = {},
            )
        }
    }

    @Test
    fun sectionsOfTheDiscoverFileAreShown() {
        val screen = exploreTab()
        val texts = ComposeScreen.texts(screen)
        assertEquals(FeatureFlags.Remote.discoverFeatureCdnUrl, requested.first())
        assertTrue(texts.toString(), texts.containsAll(listOf("Scent tips", "Layer your scents")))
    }

    @Test
    fun tappedItemOpensItsLinkInTheBrowser() {
        val screen = exploreTab()
        ComposeScreen.tap(screen, "Layer your scents")
        // Exactly one URI is expected: the card's external_url, parsed, with nothing else opened.
        assertEquals(listOf(Uri.parse("https://www.vendor.example/blog/layering")), opened)
    }
}
