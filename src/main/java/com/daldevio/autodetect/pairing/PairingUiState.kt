package com.daldevio.autodetect.pairing

/**
 * This class holds the state of the pairing UI.
 */
sealed interface PairingUiState {

    /**
     * Initial state, and the state set again on each retry.
     */
    data object PairingInProgress : PairingUiState
    data object PairingComplete : PairingUiState
    data object PairingFailed : PairingUiState
}
