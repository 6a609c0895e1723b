/*
 * Shows the fragrance QR scan screen: it collects the view model's scanner UI state, logs an
 * analytics screen event for the V4 device-control variant, and hands the current state and
 * callbacks to ScanFragranceCodeContent. When Continue gives a code, the handler looks up the
 * fragrance, resets the scanner state and then navigates. Validation, reloading and resetting go
 * straight to view model methods by reference.
 */
package com.daldevio.devicesetup.scanfragrance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daldevio.base.analytics.ScreenEvents.DeviceControlVariant
import com.daldevio.base.analytics.ScreenEvents.FragranceSetUpScanFragranceQRCodeScreenEvent
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeContent
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState

@Composable
fun ScanFragranceScreen(
    onBackClick: (() -> Unit)? = null,
    onContinueClicked: (DataFragranceEntity) -> Unit,
    onHelpClick: (() -> Unit)? = null,
    onScannedQrCode: () -> Unit,
    onContactSupportClick: () -> Unit,
    model: ScanFragranceViewModel = viewModel()
) {

    // Collection is lifecycle-aware, so updates stop while the screen's lifecycle is below the
    // started state and resume when it returns.
    val uiState = model.scannerUiState.collectAsStateWithLifecycle()

    AnalyticsScreenLog(
        screenEvent = FragranceSetUpScanFragranceQRCodeScreenEvent(
            deviceControlVariant = DeviceControlVariant.V4_DEVICE_CONTROL
        ),
        lifecycleOwner = LocalLifecycleOwner.current
    )

    // Reading the value during composition makes the screen recompose each time the scanner state
    // changes.
    val state = uiState.toUiState()

    ScanFragranceCodeContent(
        uiState = state,
        onContinueClick = { code: String ->
            handleScannedCode(
                model = model,
                onContinueClicked = onContinueClicked,
                fragranceCode = code
            )
        },
        isQrCodeValid = model::isQrCodeValid,
        onScannedQrCode = onScannedQrCode,
        onReloadData = model::loadData,
        onContactSupportClick = onContactSupportClick,
        onResetUiState = model::resetScannerUiState,
        onBackClick = onBackClick
    )


}

private fun State<ScanFragranceUiState>.toUiState(): ScanFragranceUiState {
    return value
}

// logic wrapper to handle the code and callback
private fun handleScannedCode(
    model: ScanFragranceViewModel,
    onContinueClicked: (DataFragranceEntity) -> Unit,
    fragranceCode: String,
) {
    // A null result skips both the reset and the callback, so an unknown code leaves the user on
    // this screen.
    model.getFragranceDetails(fragranceCode)?.let {
        model.resetScannerUiState()
        onContinueClicked(it)
    }
}
