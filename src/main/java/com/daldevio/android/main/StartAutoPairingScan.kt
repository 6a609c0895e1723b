/*
 * Passes true to setSheetFlag for the auto-pairing component state, then forwards a scan-button
 * click to the auto-pairing view model.
 */
package com.daldevio.android.main

import androidx.compose.runtime.MutableState
import com.daldevio.autodetect.AutoPairingViewModel

internal fun startAutoPairingScan(
    autoPairingViewModel: AutoPairingViewModel,
    isAutoPairingComponentEnabled: MutableState<Boolean>,
) {
    setSheetFlag(isAutoPairingComponentEnabled, true)
    autoPairingViewModel.onScanButtonClicked()
}
