/*
 * Plays a video from a URI in an endless loop inside Compose and pauses it while the screen is not
 * visible. LoopingVideoPlayer keeps one ExoPlayer for each uri, logs its playback errors through a
 * listener, and plays or pauses it as visibility changes. It releases the player when the uri
 * changes or the composable leaves. VideoPlayer hosts a PlayerView without controls that shows
 * this player.
 */
package com.daldevio.baseui.utility.video

import android.graphics.Color
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import timber.log.Timber

@ExperimentalFoundationApi
@Composable
fun LoopingVideoPlayer(
    modifier: Modifier = Modifier,
    uri: Uri,
    @DrawableRes backgroundRes: Int? = null,
    resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FILL,
    isScreenVisible: Boolean = true,
) {
    val context = LocalContext.current

    // 1. Remember the player instance so it isn't recreated on every recomposition
    val player = remember(uri) {
        // Keyed on uri, so a new uri builds a new player, and the release effect below disposes of
        // the old one.
        ExoPlayer.Builder(context).build().apply {
            prepare()
            setMediaItem(MediaItem.fromUri(uri))
            repeatMode = Player.REPEAT_MODE_ALL
            playWhenReady = true
            play()
        }
    }

    // Add a listener to catch video playback errors
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Timber.tag("ExoPlayer").e(error, "Error: ${error.message}")
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }

    // 2. Only observe the playing state
    val isPlaying = player.isPlaying

    // 3. React to visibility changes
    LaunchedEffect(isScreenVisible, isPlaying) {
        // isPlaying is read from the player during composition, not observed as Compose state.
        // This effect therefore reruns only when visibility changes or a recomposition happens to
        // see a different value.
        if (!isScreenVisible) {
            player.pause()
        } else {
            // Only call play() if it's actually paused.
            if (!player.isPlaying) {
                player.play()
            }
        }
    }
    VideoPlayer(player, backgroundRes, resizeMode, modifier)

    // Keyed to player, so a player replaced after a uri change is released rather than left
    // holding its resources.
    DisposableEffect(player) { onDispose { player.release() } }
}

@Composable
private fun VideoPlayer(
    player: ExoPlayer,
    @DrawableRes backgroundRes: Int?,
    resizeMode: Int,
    modifier: Modifier
) {
    // factory runs once per view, and update re-applies the player, resize mode and background on
    // recomposition. This attaches a player rebuilt for a new uri to the existing view.
    AndroidView(factory = { context ->
            PlayerView(context).apply {
                setShowBuffering(PlayerView.SHOW_BUFFERING_ALWAYS)
                // Without backgroundRes, the shutter shown before the first frame is white;
                // otherwise the drawable becomes the view background.
                if (backgroundRes == null) setShutterBackgroundColor(Color.WHITE)
                else background = ContextCompat.getDrawable(context, backgroundRes)
                this.player = player
                this.resizeMode = resizeMode
                // Usually disable built-in controls for looping backgrounds
                useController = false
            }
        }, modifier = modifier, update = { playerView ->
                playerView.player = player
                playerView.resizeMode = resizeMode
                if (backgroundRes == null) playerView.setShutterBackgroundColor(Color.WHITE)
                else playerView.background = ContextCompat.getDrawable(playerView.context, backgroundRes)
            })
}
