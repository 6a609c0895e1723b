package com.daldevio.devicesetup.diffusersettings

/**
 * Indicator for which screen data should be shown.
 */
enum class CrossfadeUiState {
    /**
     * Only one state applies at a time. Adding a state means handling it in every exhaustive when
     * over this enum.
     */
    LOADING,
    LOADED_DATA,
    ERROR,
}
