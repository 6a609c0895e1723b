package unnamed

/**
 * What the light controls show while a light change runs: a change in progress, whether the light
 * is on, whether the last change failed, and whether the controls got their configuration.
 */
data class LightControlDynamicUiState(
    val isLoading: Boolean,
    val isActive: Boolean,
    val hasError: Boolean,
    val isInitialized: Boolean = false,
)
