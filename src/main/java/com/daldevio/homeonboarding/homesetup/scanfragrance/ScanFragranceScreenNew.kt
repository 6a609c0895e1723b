package com.daldevio.homeonboarding.homesetup.scanfragrance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.devicesetup.scanfragrance.base.refresh.scanFragranceCodeContent

import unnamed.rememberScannerState

@Composable
fun ScanFragranceScreenNew(
    onCloseClicked: () -> Unit,
    onFragranceSaved: (DataFragranceEntity) -> Unit,
    model: ScanFragranceViewModel = viewModel()
) {
    val uiState by model.scannerUiState.collectAsStateWithLifecycle()
    val scannerSession = rememberScannerState()

    scanFragranceCodeContent(
        uiState = uiState,
        onFragranceCodeScan = { fragranceCode ->
            model.getFragranceDetails(fragranceCode)?.also {
                // A code with no fragrance details gives null, so scanning continues; only a
                // matched code stops the scanner before the fragrance goes to the caller.
                scannerSession.stopScanning()
                onFragranceSaved(it)
            }
        },
        isFragranceCodeValid = model::isQrCodeValid,
        onCloseClicked = {},
        scannerSession = scannerSession,
        onBackClicked = onCloseClicked
    )

}
