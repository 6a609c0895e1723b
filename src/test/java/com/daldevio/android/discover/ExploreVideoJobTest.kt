/*
 * Before the class runs, puts a discover file with one video section on StandInServer and points
 * the discover CDN flag at it. The test registers the video with ShadowMediaPlayer, records each
 * player as it is created, taps the card, gives the player's TextureView a surface and checks that
 * the video plays. Back must end the player and remove the texture view.
 */
package com.daldevio.android.discover

import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.media.MediaPlayer
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.server.StandInServer
import standin.texts
import standin.waitFor

/** The Explore tab from the app's start, with a video section in the discover file: a tapped video card plays in the player; back returns to Explore. */
@RunWith(StartRunner::class)
class ExploreVideoJobTest {

    companion object {
        private val video = System.getProperty("daldevio.rest.url") + "content/layering.mp4"

        @BeforeClass
        @JvmStatic
        fun discoverFile() {
            // The file's video_url is this same server URL, so the player's data source can be
            // compared with it.
            StandInServer.content["discover"] = """{"section_info": [{"id": "videos", "sequence": 1, "type": "video_card_horizontal_list", "title": "Scent stories"}],
                "videos": [{"id": "v1", "sequence": 1, "title": "Layering scents", "description": "Two fragrances at once", "duration": "0:30",
                  "thumbnail_url": "https://cdn.example/v1.png", "video_url": "$video"}]}"""
            StandInServer.flags["discover-feature-cdn-url"] = System.getProperty("daldevio.rest.url") + "content/discover"
        }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Walks the view tree depth first, collecting every TextureView; a view that is neither a
     * TextureView nor a ViewGroup adds nothing.
     */
    private fun View.textureViews(): List<TextureView> =
        if (this is TextureView) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).textureViews() } }.orEmpty()

    @Test
    fun aTappedVideoCardPlaysItsVideoUntilClosed() {
        // The phone's media player knows the video (30 s); Robolectric's prepares it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(30_000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        // Each shadow is captured when its MediaPlayer is created, so the test can read that
        // player's data source and state later.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players += shadow }
        val main = launchSignedInMain("explore-video", intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/discover"))).first
        main.waitFor("Scent stories")
        main.click("Layering scents")
        // The player's view gets its surface as a phone's display draws it (Robolectric draws nothing).
        main.window.decorView.textureViews().single().let { it.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1600, 900) }
        main.idle()
        assertEquals(DataSource.toDataSource(video), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        main.onBackPressedDispatcher.onBackPressed()
        main.idle()
        // END is the state a MediaPlayer enters on release, so back must have released the player,
        // not only stopped it.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
        assertTrue(main.texts().toString(), main.window.decorView.textureViews().isEmpty() && "Scent stories" in main.texts())
    }
}
