/*
 * Drives the fragrance QR-code scanning screen by connecting ScanFragranceViewModel to
 * ScanFragranceCodeContent. The view model's UI state flow is collected with lifecycle awareness
 * and passed unchanged as the content's state. Scanner actions such as validating, reloading and
 * resetting go straight to view model methods. A continue with a code goes through
 * handleFragranceCode, which moves on only when the code resolves to a fragrance.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.DeviceControlVariant
import com.daldevio.base.analytics.FragranceSetUpScanFragranceQRCodeScreenEvent

@Composable
fun ScanFragranceScreen(
    onBackClick: (() -> Unit)? = null,
    onContinueClicked: (FragranceEntity) -> Unit,
    onHelpClick: (() -> Unit)? = null,
    onScannedQrCode: () -> Unit,
    onContactSupportClick: () -> Unit,
    viewModel: ScanFragranceViewModel = viewModel()
) {

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen keeps the last value while in the background.
    val uiState = viewModel.uiStateFlow.collectAsStateWithLifecycle()

    AnalyticsScreenLog(
        event = FragranceSetUpScanFragranceQRCodeScreenEvent(
            deviceControlVariant = DeviceControlVariant.V4_DEVICE_CONTROL
        ),
        lifecycleOwner = LocalLifecycleOwner.current
    )

    val screenState = uiState.toScanUiState()

    ScanFragranceCodeContent(
        uiState = screenState,
        onContinueClicked = { handleFragranceCode(viewModel, onContinueClicked, it) },
        onIsValidQrCode = viewModel::isQrCodeValid,
        onScannedQrCode = onScannedQrCode,
        onLoadAllFragrances = viewModel::loadData,
        onContactSupportClick = onContactSupportClick,
        onResetScannerUiState = viewModel::resetScannerUiState,
        onBackClick = onBackClick,
        onHelpClick = onHelpClick
    )
}

/**
 * Reading value here registers the read with Compose, so ScanFragranceScreen recomposes whenever
 * the load state changes.
 */
private fun State<FragranceLoadState>.toScanUiState() = value


/**
 * An unknown code (findFragrance returns null) is silently ignored and the screen stays as it is.
 * On a match the scanner UI state is reset first, and only then is the fragrance handed to the
 * caller.
 */
private fun handleFragranceCode(
    viewModel: ScanFragranceViewModel,
    onContinueClicked: (FragranceEntity) -> Unit,
    fragranceCode: String
) {
    val fragrance = viewModel.findFragrance(fragranceCode)
    if (fragrance != null) {
        viewModel.resetScannerUiState()
        onContinueClicked(fragrance)
    }
}
