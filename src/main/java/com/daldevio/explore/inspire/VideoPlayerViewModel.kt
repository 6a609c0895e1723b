/*
 * Streams a video URL through one MediaPlayer onto a caller-supplied Surface and publishes
 * playback, progress, volume and control visibility as a PlayerState flow. initialize gets the
 * AudioManager, seeds the volume, builds the player with prepareAsync and starts two polling
 * loops. Automatic playback waits in tryStartPlayback until both the prepared callback and
 * setSurface have happened, in either order. The shared flags mediaPlayerPrepared,
 * surfaceAvailable and playbackStarted make that start run only once. cleanup, also run from
 * onCleared, releases the player, clears every flag and resets the state to a fresh PlayerState.
 */
package com.daldevio.explore.inspire

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.view.Surface

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.baseui.viewmodel.BaseViewModel

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel

import timber.log.Timber
import unnamed.PlayerState

@KoinViewModel
class VideoPlayerViewModel(application: Application) : BaseViewModel(application), Loggable {
    /**
     * Every write goes through updatePlayerState or the reset in cleanup, and the UI reads the
     * read-only view below.
     */
    private val _playerState = MutableStateFlow(PlayerState())
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    /**
     * Null before initialize and after cleanup, and every control method returns early while it is
     * null.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var audioManager: AudioManager? = null
    private var autoHideJob: Job? = null
    /**
     * Set only by onMediaPlayerPrepared, and it is one of the two gates checked by
     * tryStartPlayback.
     */
    private var mediaPlayerPrepared = false
    private var surfaceAvailable = false
    private var currentSurface: Surface? = null
    /**
     * Keeps the automatic start to one run, so later surface changes only reattach the surface and
     * do not resume a paused video.
     */
    private var playbackStarted = false

    companion object {
        private const val SECONDS_TO_MILLISECONDS = 1000
        private const val AUTO_HIDE_DELAY = 4000L
        /**
         * Progress is polled every 100 ms and system volume every 1000 ms, so a change made with
         * the volume keys shows up within about a second.
         */
        private const val PROGRESS_UPDATE_DELAY = 100L
        private const val VOLUME_UPDATE_DELAY = 1000L
        /**
         * Each step is 10 * 1000 = 10000 ms of media time.
         */
        private const val REWIND_SECONDS = 10
        private const val FAST_FORWARD_SECONDS = 10

        /**
         * Chooses the scaling mode in setupMediaPlayer and enables the surface refresh in
         * onRotationChanged.
         */
        private fun isSamsung(): Boolean {
            return Build.MANUFACTURER.equals("samsung", ignoreCase = true)
        }
    }

    /**
     * audioManager must be assigned before initializeVolume reads it, or the volume would be
     * seeded as 0.
     */
    fun initialize(videoUrl: String, context: Context) {
        Timber.d(this, "Initializing video player with URL: $videoUrl")
        
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initializeVolume()
        setupMediaPlayer(videoUrl)
        startProgressTracking()
        startVolumeTracking()
    }

    fun togglePlayPause() {
        val player = mediaPlayer ?: return

        // Branches on the published flag rather than player.isPlaying, so every path that starts
        // or pauses the player must update isPlaying too.
        val isPlaying = _playerState.value.isPlaying

        if (isPlaying) {
            player.pause()
            updatePlayerState { it.copy(isPlaying = false) }
        } else {
            player.start()
            updatePlayerState { it.copy(isPlaying = true) }
        }
    }

    /**
     * Unlike togglePlayPause, this only pauses and does nothing when the video is already paused.
     */
    fun pauseVideo() {
        val player = mediaPlayer ?: return
        val isPlaying = _playerState.value.isPlaying
        if (isPlaying) {
            player.pause()
            updatePlayerState { it.copy(isPlaying = false) }
        }
    }

    /**
     * progress is a fraction of the length: with duration 120000 ms and progress 0.25 it seeks to
     * 30000. A non-positive duration skips the seek.
     */
    fun seekToProgress(progress: Float) {
        val player = mediaPlayer ?: return
        val duration = player.duration

        if (duration > 0) {
            val targetPosition = (progress * duration).toInt()
            player.seekTo(targetPosition)
        }
    }

    /**
     * With a maximum of 15 and volume 0.5 the index becomes 7, since the fraction is truncated.
     * Flag 0 changes the level without showing the system volume panel.
     */
    fun setVolume(volume: Float) {
        audioManager?.let { am ->
            val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val targetVolume = (maxVolume * volume).toInt()
            am.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0)
            // Publishes the requested fraction, and the next updateVolume poll replaces it with
            // the quantized 7/15 ≈ 0.467.
            updatePlayerState { it.copy(volume = volume) }
        }
    }

    fun rewind() {
        val player = mediaPlayer ?: return
        val currentPosition = player.currentPosition
        // From position 4000 the target is -6000, clamped to 0.
        val targetPosition = (currentPosition - (REWIND_SECONDS * SECONDS_TO_MILLISECONDS)).coerceAtLeast(0)
        player.seekTo(targetPosition)
    }

    fun fastForward() {
        val player = mediaPlayer ?: return
        val currentPosition = player.currentPosition
        val duration = player.duration
        // From 115000 with duration 120000 the target 125000 is clamped to 120000.
        val targetPosition = (currentPosition + (FAST_FORWARD_SECONDS * SECONDS_TO_MILLISECONDS)).coerceAtMost(duration)
        player.seekTo(targetPosition)
    }

    fun toggleControls() {
        updatePlayerState { it.copy(controlsVisible = !it.controlsVisible) }
    }

    /**
     * May come before or after preparation finishes, so both this and onMediaPlayerPrepared end in
     * tryStartPlayback.
     */
    fun setSurface(surface: Surface) {
        Timber.d(this, "Setting surface to MediaPlayer")
        currentSurface = surface
        surfaceAvailable = true
        mediaPlayer?.setSurface(surface)

        tryStartPlayback()
    }

    fun onRotationChanged() {
        // Only Samsung devices that already have both a surface and a player get the detach and
        // reattach.
        if (isSamsung() && currentSurface != null && mediaPlayer != null) {
            Timber.d(this, "Rotation changed, refreshing surface for Samsung device")
            try {
                // Detach and re-attach the same surface to refresh it
                mediaPlayer?.setSurface(null)
                mediaPlayer?.setSurface(currentSurface)
            } catch (e: Exception) {
                Timber.e(this, "Error refreshing surface on rotation change", e)
            }
        }
    }

    /**
     * Clears only the local fields and does not detach the surface from the player.
     * playbackStarted stays set, so a later setSurface reattaches without restarting.
     */
    fun resetSurface() {
        currentSurface = null
        surfaceAvailable = false
    }

    private fun tryStartPlayback() {
        // Both gates must hold, and whichever of the two callbacks arrives second starts playback.
        if (mediaPlayerPrepared && surfaceAvailable) {
            Timber.d(this, "Both MediaPlayer and surface ready, starting playback")
            try {
                // Runs on every ready call, even after playback has started, so a newly supplied
                // surface is attached.
                mediaPlayer?.setSurface(currentSurface)
                if (!playbackStarted) {
                    mediaPlayer?.start()
                    playbackStarted = true
                    updatePlayerState { it.copy(isPlaying = true) }
                    Timber.d(this, "MediaPlayer started successfully")
                }
            } catch (e: Exception) {
                Timber.e(this, "Error starting MediaPlayer", e)
            }
        } else {
            Timber.d(this, "Not ready for playback - MediaPlayer prepared: $mediaPlayerPrepared, Surface available: $surfaceAvailable")
        }
    }

    /**
     * Stops only a playing player, then resets and releases it. Errors are logged so the flags and
     * state below are still cleared.
     */
    fun cleanup() {
        autoHideJob?.cancel()
        mediaPlayer?.let { player ->
            try {
                if (player.isPlaying) {
                    player.stop()
                }
                player.reset()
                player.release()
            } catch (e: Exception) {
                Timber.e(this, "Error during MediaPlayer cleanup", e)
            }
        }
        taskManager.disposeAll()
        mediaPlayer = null
        currentSurface = null
        mediaPlayerPrepared = false
        playbackStarted = false
        surfaceAvailable = false
        // The UI falls back to a default PlayerState after teardown.
        _playerState.update { PlayerState() }
    }

    private fun updatePlayerState(update: (PlayerState) -> PlayerState) {
        _playerState.update(update)
    }

    /**
     * 125500 ms gives 125 s, shown as "2:05". Hours are not split out, so 3725000 ms shows as
     * "62:05". Locale.US keeps the digits ASCII.
     */
    private fun formatTime(milliseconds: Int): String {
        val totalSeconds = milliseconds / SECONDS_TO_MILLISECONDS
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return "%d:%02d".format(Locale.US,minutes, seconds)
    }

    private fun setupMediaPlayer(videoUrl: String) {
        Timber.d(this, "Setting up MediaPlayer with URL: $videoUrl")
        // The return in the catch leaves setupMediaPlayer before the assignment, so after a failed
        // setup mediaPlayer keeps its previous value.
        mediaPlayer = MediaPlayer().apply {
            try {
                setDataSource(videoUrl)
                Timber.d(this@VideoPlayerViewModel, "DataSource set, preparing MediaPlayer")
                
                // Cropping fills the surface and may cut the edges, while scale-to-fit keeps the
                // whole frame with bars.
                if (isSamsung()) {
                    Timber.d(this@VideoPlayerViewModel, "Samsung device detected, applying specific configuration")
                    setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                } else {
                    setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                }
                
                // Returns at once, and onMediaPlayerPrepared runs later from the prepared
                // listener.
                prepareAsync()

                setOnPreparedListener {
                    Timber.d(this@VideoPlayerViewModel, "MediaPlayer prepared")
                    logVideoDimensions()
                    onMediaPlayerPrepared()
                }

                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                setOnErrorListener { _, what, extra ->
                    Timber.e(this@VideoPlayerViewModel, "MediaPlayer error: what=$what, extra=$extra")
                    updatePlayerState { it.copy(isLoading = false) }
                    true
                }

                // Only logs. Returning true has no effect on playback.
                setOnInfoListener { _, info, extra ->
                    Timber.d(this@VideoPlayerViewModel, "MediaPlayer info: what=$info, extra=$extra")
                    true
                }

                setOnCompletionListener {
                    handleVideoCompletion()
                }
            } catch (e: Exception) {
                Timber.e(this@VideoPlayerViewModel, "Error setting up MediaPlayer", e)
                updatePlayerState { it.copy(isLoading = false) }
                release()
                return
            }
        }
    }

    /**
     * Shows the controls and arms the auto-hide timer before trying to start.
     */
    private fun onMediaPlayerPrepared() {
        Timber.d(this, "MediaPlayer prepared, checking if surface is available")
        mediaPlayerPrepared = true
        updatePlayerState { it.copy(isLoading = false, controlsVisible = true) }
        startAutoHideTimer()
        
        tryStartPlayback()
    }

    /**
     * The poller only updates while isPlaying, so its last tick can fall short of the end. This
     * pins progress to 1 and both times to the full duration.
     */
    private fun handleVideoCompletion() {
        mediaPlayer?.let { player ->
            val duration = player.duration
            if (duration > 0) {
                updatePlayerState { state ->
                    state.copy(
                        isPlaying = false,
                        progress = 1f,
                        currentTime = formatTime(duration),
                        duration = formatTime(duration)
                    )
                }
            }
        }
    }

    /**
     * Cancels any earlier timer so only one is pending. After 4000 ms it hides the controls unless
     * the player is still loading. toggleControls does not re-arm it.
     */
    private fun startAutoHideTimer() {
        autoHideJob?.cancel()
        autoHideJob = taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            delay(AUTO_HIDE_DELAY)
            if (!_playerState.value.isLoading) {
                updatePlayerState { it.copy(controlsVisible = false, autoHideFired = true) }
            }
        }
    }

    /**
     * Loops until its job is cancelled. Exceptions thrown by the player, for example after
     * release, are logged and the loop keeps going.
     */
    private fun startProgressTracking() {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            delay(PROGRESS_UPDATE_DELAY)

            while (true) {
                try {
                    mediaPlayer?.let { player ->
                        if (player.isPlaying) {
                            updateProgress(player)
                        }
                    }
                } catch (e: Exception) {
                    Timber.d(this@VideoPlayerViewModel, "Progress tracking exception: ${e.message}")
                }
                delay(PROGRESS_UPDATE_DELAY)
            }
        }
    }

    /**
     * Polls the system level so changes made outside the app reach the state.
     */
    private fun startVolumeTracking() {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            delay(VOLUME_UPDATE_DELAY)

            while (true) {
                try {
                    updateVolume()
                } catch (e: Exception) {
                    Timber.d(this@VideoPlayerViewModel, "Volume tracking exception: ${e.message}")
                }
                delay(VOLUME_UPDATE_DELAY)
            }
        }
    }

    /**
     * At 30000 of 120000 ms, progress is 0.25 with times "0:30" and "2:00". The coercion keeps any
     * position past the duration at 1.
     */
    private fun updateProgress(player: MediaPlayer) {
        val duration = player.duration
        val currentPosition = player.currentPosition

        if (duration > 0) {
            val progress = (currentPosition.toFloat() / duration).coerceIn(0f, 1f)
            updatePlayerState { state ->
                state.copy(
                    progress = progress,
                    currentTime = formatTime(currentPosition),
                    duration = formatTime(duration)
                )
            }
        }
    }

    private fun updateVolume() {
        audioManager?.let { am ->
            val currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // A maximum of 0 would divide by zero, so the level falls back to 0.
            val volumeLevel = if (maxVolume > 0) currentVolume.toFloat() / maxVolume else 0f
            updatePlayerState { it.copy(volume = volumeLevel) }
        }
    }

    private fun initializeVolume() {
        // Without an AudioManager the defaults 0 and 1 give a level of 0.
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0f
        val maxVolume = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 1f
        val volumeLevel = if (maxVolume > 0f) currentVolume / maxVolume else 0f
        updatePlayerState { it.copy(volume = volumeLevel) }
    }

    /**
     * Only logs. Zero or negative dimensions are reported but do not stop playback.
     */
    private fun logVideoDimensions() {
        try {
            val videoWidth = mediaPlayer?.videoWidth ?: 0
            val videoHeight = mediaPlayer?.videoHeight ?: 0
            Timber.d(this, "Video dimensions: ${videoWidth}x${videoHeight}")
            
            if (videoWidth <= 0 || videoHeight <= 0) {
                Timber.e(this, "Invalid video dimensions: ${videoWidth}x${videoHeight}")
            }
        } catch (e: Exception) {
            Timber.e(this, "Error getting video dimensions", e)
        }
    }

    override fun onCleared() {
        super.onCleared()
        cleanup()
    }

    /**
     * Logging metadata required by Loggable.
     */
    override val domain: Domain = Domain.DISCOVER
    override val fileName: String = "VideoPlayerViewModel"
}
