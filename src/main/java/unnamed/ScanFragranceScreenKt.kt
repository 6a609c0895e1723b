/*
 * Compose screen that scans a fragrance QR code and saves it for one diffuser bay.
 * ScanFragranceViewModel supplies the scanner state and a pair holding a flag and a bay image. A
 * scanned code goes through submitFragranceSetup to saveFragrance. Once the flag turns true, the
 * effect marks the setup completed, hands the image on and resets the view model.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.FragranceSetupScanQRCodeScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@Composable
public fun ScanFragranceScreen(
  deviceId: String,
  diffuserBayType: DiffuserBayType,
  onCloseClicked: () -> Unit,
  onFragranceSaved: (BayImage) -> Unit,
  onContactSupportClick: () -> Unit,
  viewModel: ScanFragranceViewModel = viewModel(),
) {
  val scannerState: FragranceLoadState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
  // The Boolean is what triggers completion below, and the BayImage is the value passed to
  // onFragranceSaved.
  val permissionPair: Pair<Boolean, BayImage> by viewModel.fragranceSavedFlow.collectAsStateWithLifecycle()
  val isPermissionGranted: Boolean = permissionPair.first
  val slotImage: BayImage = permissionPair.second
  val state: FragranceSetupState = rememberFragranceSetupState()
  val setupFlow: SetupFlow = LocalSetupFlow.current
  val screenEvent: FragranceSetupScanQRCodeScreenEvent =
      FragranceSetupScanQRCodeScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion())
  // rememberUpdatedState lets the running effect call the latest view model without restarting
  // when that instance changes.
  val scanViewModel: ScanFragranceViewModel by rememberUpdatedState(viewModel)
  // The effect reruns on each change of the flag and acts only when the flag is true.
  LaunchedEffect(isPermissionGranted) {
    if (isPermissionGranted) {
      state.markCompleted()
      onFragranceSaved(slotImage)
      scanViewModel.resetState()
    }
  }
  // Validation, refresh and retry go straight to view model methods, and the setup state also
  // serves as the tracker.
  ScanFragranceCodeContent(
    state = scannerState,
    onQrCodeScanned = { fragranceCode -> submitFragranceSetup(
        state = state,
        setupFlow = setupFlow,
        viewModel = viewModel,
        deviceId = deviceId,
        type = diffuserBayType,
        screenEvent = screenEvent,
        fragranceCode = fragranceCode
    ) },
    isValidQrCode = viewModel::isQrCodeValid,
    cameraPermissionCallback = {},
    refreshQrCodeScanner = viewModel::loadData,
    onContactSupportClick = onContactSupportClick,
    onTryAgainClick = viewModel::resetScannerUiState,
    tracker = state,
    onBackClick = onCloseClicked,
  )
}

/**
 * Takes the key from the screen state and the route from the flow, then forwards both with the
 * scan data to saveFragrance.
 */
private fun submitFragranceSetup(
  state: FragranceSetupState,
  setupFlow: SetupFlow,
  viewModel: ScanFragranceViewModel,
  deviceId: String,
  type: DiffuserBayType,
  screenEvent: FragranceSetupScanQRCodeScreenEvent,
  fragranceCode: String,
) {
  val setupKey = state.setupKey
  val setupRoute = setupFlow.setupRoute
  viewModel.saveFragrance(deviceId, fragranceCode, type, screenEvent, setupKey, setupRoute)
}
