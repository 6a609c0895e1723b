/*
 * Collects the view model's scanner UI state and the current scanner session and passes both to
 * ScanFragranceCodeContent. Continuing looks up the scanned code's fragrance details and reports
 * whether any were found. The back action calls onCloseClicked, while the close and scanned-code
 * callbacks do nothing.
 */
package com.daldevio.homeonboarding.homesetup.scanfragrance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.devicesetup.scanfragrance.base.refresh.ScanFragranceCodeContent

import unnamed.ScannerStateProvider

@Composable
fun ScanFragranceScreenNew(
    onCloseClicked: () -> Unit,
    onFragranceSaved: (DataFragranceEntity) -> Unit,
    model: ScanFragranceViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so the content does not update from
    // a hidden screen.
    val uiState by model.scannerUiState.collectAsStateWithLifecycle()
    val scannerSession = ScannerStateProvider.current()

    ScanFragranceCodeContent(
        uiState = uiState,
        onContinueClick = { fragranceCode ->
            model.getFragranceDetails(fragranceCode)?.also {
                // A code with no fragrance details gives null, so nothing is handed over; the
                // content stops continuing on scans once it has continued.
                onFragranceSaved(it)
            } != null
        },
        isQrCodeValid = model::isQrCodeValid,
        onScannedQrCode = {},
        state = scannerSession,
        onCloseClick = {},
        onBackClick = onCloseClicked
    )

}
