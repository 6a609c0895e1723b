/*
 * Plays one video full screen with ExoPlayer from a URL given in the launching intent. onCreate
 * hands the intent extras to the view model, and initializePlayer builds a progressive media
 * source from viewModel.videoUrl and attaches a new player to the binding's player view. The
 * fields playbackPosition, currentWindow and playWhenReady carry playback state between players:
 * releasePlayer and onSaveInstanceState fill them, and onCreate restores them, so each new player
 * resumes where the last one stopped. On API level N and above the player lives from onStart to
 * onStop; below N it lives from onResume to onPause.
 */
package com.daldevio.baseui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import com.daldevio.base.analytics.DiffuserSetupVideoScreenEvent
import com.daldevio.baseui.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FragmentVideoBinding
import com.daldevio.baseui.viewmodel.VideoViewModel

class VideoActivity : BaseActivity() {
  private val viewModel : VideoViewModel by viewModel<VideoViewModel>()
  private lateinit var binding : FragmentVideoBinding
  private var player: ExoPlayer? = null
  private var playWhenReady = true
  private var currentWindow = 0
  private var playbackPosition: Long = 0

  companion object{
    const val KEY_PLAYBACK_POSITION: String = "com.daldevio.android.key.playback_position"
    const val KEY_PLAY_WHEN_READY: String = "com.daldevio.android.key.play_when_ready"
    const val KEY_CURRENT_WINDOW: String = "com.daldevio.android.key.current_window"
    const val KEY_VIDEO_URL: String = "com.daldevio.android.extra.video_url"
    /**
     * The URL is stored under KEY_VIDEO_URL, and onCreate passes these extras to
     * viewModel.handleArguments.
     */
    fun createIntent(context: Context, videoUrl: String): Intent =
        Intent(context, VideoActivity::class.java).apply {
          putExtra(KEY_VIDEO_URL, videoUrl)
        }
  }

  /**
   * Called from every onResume, so the fullscreen flags are set again each time the activity
   * returns to the foreground.
   */
  private fun hideSystemUi() {
    binding.playerView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN
  }

  private fun initializePlayer() {
    val videoUri = Uri.parse(viewModel.videoUrl)

    val mediaSource = videoUri.createMediaSource()

    binding.playerView.run {
      // The seek comes before setMediaSource, whose false argument keeps that position. For
      // example, after a release at 12000 ms on item 0, the new player starts at 12000 ms.
      this@VideoActivity.player = ExoPlayer.Builder(this@VideoActivity).build().apply {
        seekTo(currentWindow, playbackPosition)
        playWhenReady = this@VideoActivity.playWhenReady
        setMediaSource(mediaSource, false)
        prepare()
      }
      setPlayer(this@VideoActivity.player)
    }
  }

  private fun Uri.createMediaSource(): MediaSource =
      DefaultDataSource.Factory(this@VideoActivity).let { dataSourceFactory ->
        ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(this))
      }

  private fun releasePlayer() {
    // State is read before release() so the next initializePlayer can resume from it. Setting
    // player to null lets onResume see that a new player is needed.
    player?.run {
      this@VideoActivity.playWhenReady = playWhenReady
      playbackPosition = currentPosition
      currentWindow = currentMediaItemIndex
      release()
    }
    player = null
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = DataBindingUtil.setContentView(this, R.layout.fragment_video)
    viewModel.handleArguments(intent.extras)

    // On a first launch the bundle is null, so the fields keep their defaults: position 0, item 0
    // and autoplay on.
    savedInstanceState?.run {
      playbackPosition = getLong(KEY_PLAYBACK_POSITION)
      playWhenReady = getBoolean(KEY_PLAY_WHEN_READY)
      currentWindow = getInt(KEY_CURRENT_WINDOW)
    }
    viewModel.logScreenEvent(DiffuserSetupVideoScreenEvent())
  }

  override fun onPause() {
    super.onPause()
    if (SDK_INT < Build.VERSION_CODES.N) releasePlayer()
  }

  override fun onResume() {
    super.onResume()
    hideSystemUi()
    // On N and above, onStart has normally built the player already, so a new one is built only
    // when none exists.
    if (SDK_INT < Build.VERSION_CODES.N || player == null) {
      initializePlayer()
    }
  }


  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Saves the live player's values if one exists, else those captured at the last releasePlayer.
    player?.let {
      playbackPosition = it.currentPosition
      playWhenReady = it.playWhenReady
      currentWindow = it.currentMediaItemIndex
    }
    outState.putLong(KEY_PLAYBACK_POSITION, playbackPosition)
    outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady)
    outState.putInt(KEY_CURRENT_WINDOW, currentWindow)
  }

  public override fun onStart() {
    super.onStart()
    // From N on, an activity in multi-window mode can stay visible while paused, so the player is
    // tied to start and stop instead.
    if (SDK_INT >= Build.VERSION_CODES.N) initializePlayer()
  }


  public override fun onStop() {
    super.onStop()
    if (SDK_INT >= Build.VERSION_CODES.N) releasePlayer()
  }
}
