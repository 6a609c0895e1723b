/*
 * Shows the fragrance QR scanner for one diffuser bay and saves each scanned code through
 * ScanFragranceViewModel. A scan goes from ScanFragranceCodeContent to model.saveFragrance,
 * together with the device, bay, analytics event, scan source and device type. The model then
 * publishes a pair of saved flag and data, and a LaunchedEffect turns it into the onFragranceSaved
 * callback. The effect resets the scanner before reporting and clears the model state afterwards.
 */
package com.daldevio.homeonboarding.homesetup.scanfragrance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeContent
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.screenEventStep
import com.daldevio.homeonboarding.homesetup.screenEventType
import unnamed.rememberScannerState

@Composable
fun ScanFragranceScreen(
    deviceId: String,
    diffuserBayType: DiffuserBayType,
    onCloseClicked: () -> Unit,
    onFragranceSaved: (DataFragranceEntity) -> Unit,
    onContactSupportClick: () -> Unit,
    model: ScanFragranceViewModel = viewModel(),
) {
    val pageState by model.scannerUiState.collectAsStateWithLifecycle()
    val onFragranceSavedPairState by model.onFragranceSaved.collectAsStateWithLifecycle()
    // Splits the pair: the flag is the key for the effect below, and the data is what gets
    // reported.
    val (isFragranceSaved, savedFragranceData) = onFragranceSavedPairState
    
    val scannerState = rememberScannerState()
    val homeSetupFlow = LocalHomeSetupFlow.current
    // The event is rebuilt on each recomposition from the current flow, so its step and type
    // follow whichever flow is provided.
    val fragranceSetupPageEvent = FragranceSetup.FragranceSetupScanQRCodeScreenEvent(
        screenEventStep(homeSetupFlow),
        screenEventType(homeSetupFlow),
    )

    // The effect is keyed only on isFragranceSaved, so rememberUpdatedState lets it call
    // resetState on the latest model rather than the one captured at launch.
    val stateModel by rememberUpdatedState(model)

    // Once the fragrance is saved: reset the scanner, report it and clear the saved state
    LaunchedEffect(isFragranceSaved) {
        if (isFragranceSaved) {
            scannerState.reset()
            onFragranceSaved(savedFragranceData)
            // The effect relaunches only when isFragranceSaved changes, so the flag has to return
            // to false before another save can be reported.
            stateModel.resetState()
        }
    }
    ScanFragranceCodeContent(
        uiState = pageState,
        onQRCodeScanned = { fragranceCode ->
            model.saveFragrance(
                deviceId,
                fragranceCode,
                diffuserBayType,
                fragranceSetupPageEvent,
                scannerState.scanSource(),
                homeSetupFlow.deviceType,
            )
        },
        onCheckIfValidCode = model::isQrCodeValid,
        onEnterFragranceCodeClick = {},
        onRefreshFragrance = model::loadData,
        onContactSupportClick = onContactSupportClick,
        onScannerDismissClicked = { model.resetScannerUiState() },
        scannerState = scannerState,
        onCloseClicked = onCloseClicked,
    )
}
