package unnamed

/**
 * What the light controls show while a light change runs: a change in progress, whether the light
 * is on, and whether the last change failed.
 */
data class LightControlDynamicUiState(
    val isLoading: Boolean,
    val isActive: Boolean,
    val hasError: Boolean,
)
