/*
 * The closed set of actions the set-fragrance screen can raise, so a when over them can be
 * exhaustive; some actions carry the data their handler needs.
 */
package com.daldevio.devicesetup.selectfragrance.common

import unnamed.FragranceState as SetFragranceScreenUIState

sealed interface SetFragranceScreenUIEvent {
    data object OnContinueButtonClicked : SetFragranceScreenUIEvent
    data class OnScanUnknownFragranceClicked(val vialId: String) : SetFragranceScreenUIEvent
    data object OnScanFragranceClicked : SetFragranceScreenUIEvent
    /**
     * Carries a UI state value along with the back press.
     */
    data class OnBackButtonClicked(val previousState: SetFragranceScreenUIState) : SetFragranceScreenUIEvent
    data class OnUnknownFragranceSaved(val rawFragranceCode: String, val vialUrl: String) : SetFragranceScreenUIEvent
    data class OnScanContinueButtonClicked(val rawFragranceCode: String, val vialUrl: String) : SetFragranceScreenUIEvent
}
