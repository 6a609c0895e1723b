package com.daldevio.explore.inspire

import android.graphics.SurfaceTexture
import android.view.Surface
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** An Explore video: the player starts once the video is prepared and its surface is there; play/pause toggles it. */
@RunWith(StartRunner::class)
class VideoPlayerJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun videoPlaysOnceReadyAndPauses() {
        val url = "http://127.0.0.1/explore/tips.mp4"
        // Robolectric's media player knows the video (30 s) and prepares it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(30_000, 0))
        val viewModel = KoinPlatform.getKoin().get<VideoPlayerViewModel>()

        viewModel.initialize(url, RuntimeEnvironment.getApplication())
        viewModel.setSurface(Surface(SurfaceTexture(0)))
        ShadowLooper.idleMainLooper()
        assertTrue(viewModel.playerState.value.toString(), viewModel.playerState.value.isPlaying)

        viewModel.togglePlayPause()
        assertFalse(viewModel.playerState.value.isPlaying)
        viewModel.cleanup()
    }
}
