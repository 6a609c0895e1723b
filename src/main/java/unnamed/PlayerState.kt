package unnamed

/**
 * What the explore video player shows: play and load state, whether the controls are up, the
 * stream volume as a fraction, and the position as a fraction and as "m:ss" texts.
 */
data class PlayerState(
    val isPlaying: Boolean = false,
    val isLoading: Boolean = true,
    val controlsVisible: Boolean = true,
    val volume: Float = 0f,
    val progress: Float = 0f,
    val currentTime: String = "0:00",
    val duration: String = "0:00",
    val autoHideFired: Boolean = false,
) {
    companion object {
        /** A loaded, playing state with the controls up, for previews. */
        val preview = PlayerState(
            isPlaying = true,
            isLoading = false,
            volume = 0.5f,
            progress = 0.3f,
            currentTime = "0:18",
            duration = "1:00",
        )
    }
}
