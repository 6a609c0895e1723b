/*
 * Hosts a QR scanner screen that passes each scanned code to the view model; once the view model's
 * state carries fragrance details, it resets the scanner, hands the details to the caller and
 * clears them from state.
 */
package com.daldevio.homeonboarding.homesetup.scanfragrance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.devicesetup.scanfragrance.base.refresh.ScanFragranceCodeContent
import com.daldevio.devicesetup.unknownfragrance.UnknownFragranceViewModel
import org.koin.compose.viewmodel.koinViewModel
import unnamed.ScannerStateProvider

@Composable
internal fun ScanUnknownFragranceScreen(
    onCloseClicked: () -> Unit,
    onFragranceSaved: (DataFragranceEntity) -> Unit,
    viewModel: UnknownFragranceViewModel = koinViewModel()
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val scannerUiState = viewModel.scannerUiState.collectAsStateWithLifecycle()
    val scannerState = ScannerStateProvider.current()
    // Ignores further scans once a fragrance has been handed over
    val shouldAllowTriggerContinue = remember { mutableStateOf(true) }
    // Runs once when the screen enters composition, so a fragrance left in state from an earlier
    // visit is cleared before it could be handed over again.
    LaunchedEffect(Unit) {
        shouldAllowTriggerContinue.value = true
        viewModel.resetFragranceInUiState()
    }
    // Restarts on every UI state change; clearing the fragrance afterwards yields a state without
    // details, so each result is delivered once.
    LaunchedEffect(uiState.value) {
        uiState.value.fragranceDetails?.let {
            shouldAllowTriggerContinue.value = false
            scannerState.reset()
            onFragranceSaved(it)
            viewModel.resetFragranceInUiState()
        }
    }
    // The continue callback returns the gate's value, so after hand-over it reports false to the
    // scanner content.
    ScanFragranceCodeContent(
        uiState = scannerUiState.value,
        onContinueClick =
            { fragranceCode ->
                if (shouldAllowTriggerContinue.value) {
                    viewModel.onFragranceScanned(fragranceCode)
                }
                shouldAllowTriggerContinue.value
            },
        isQrCodeValid = viewModel::isQrCodeValid,
        onScannedQrCode = {},
        state = scannerState,
        onCloseClick = onCloseClicked
    )
}
