/*
 * Nine screen states for auto-pairing, from idle and scanning through the scan results to the
 * pairing steps. The interface is sealed, so an exhaustive when over it must handle every case and
 * must change whenever a case is added.
 */
package com.daldevio.autodetect

import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.base.utility.DiffuserModel

/**
 * What the auto-pairing component shows: the scan, what it found, then the pairing steps for the
 * chosen diffuser.
 */
sealed interface AutoPairingUiState {
    data object Idle : AutoPairingUiState
    data class ScanInProgress(val isManuallyTriggered: Boolean) : AutoPairingUiState
    data object ScanPaused : AutoPairingUiState
    data class ScanFailed(val error: String) : AutoPairingUiState
    data class NonOnboardedDiffusersList(
        val diffusers: List<ScannedBleDiffuserEntity>,
        val retriesCounter: Int,
    ) : AutoPairingUiState
    data class MultipleDiffusersDetected(val diffusers: List<ScannedBleDiffuserEntity>) : AutoPairingUiState
    data class DiffuserDetected(val diffuserModel: DiffuserModel, val macAddress: String) : AutoPairingUiState
    /**
     * UprightPositionCheck and PairingReady repeat the model and MAC of DiffuserDetected and add a
     * version code. That code may be null, so consumers must handle a missing version.
     */
    data class UprightPositionCheck(
        val diffuserModel: DiffuserModel,
        val macAddress: String,
        val versionCode: Int?,
    ) : AutoPairingUiState
    data class PairingReady(
        val diffuserModel: DiffuserModel,
        val macAddress: String,
        val versionCode: Int?,
    ) : AutoPairingUiState
}
