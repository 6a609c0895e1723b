package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.daldevio.base.analytics.ScreenEvents.CarSettings
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.CarDiffuserConnectivityErrorDialog
import com.daldevio.designsystem.components.NetworkConnectivityStatusBar
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails

import kotlin.reflect.KFunction0
import kotlin.reflect.KFunction1
import kotlin.reflect.KFunction2

import unnamed.AnalyticsLocal
import unnamed.BackgroundBrush
import unnamed.DiffuserFirmwareUpdateResultBottomSheetContent

@Composable
fun DiffuserInfoContent(
    diffuserInfoScreenState: State<DiffuserInfoScreenState?>,
    viewModel: CarDiffuserViewModel,
    setOTAModeState: State<Boolean>,
    showBanner: (Boolean, DiffuserControlCarStatusBannersType) -> Unit,
    DiffuserInfoContent: () -> Unit?,
    models: DeviceConfigData,
    setFlag: (Boolean) -> Unit,
    onClick: (Boolean) -> Unit,
    setPowerMode: (PowerMode) -> Unit,
) {
    // Until the flow first emits, the status bar shows the connected state, so no offline bar
    // flashes on first composition.
    val networkStatusState = viewModel.networkStatus.collectAsState(
        NetworkConnectivityStatusBarState.NetworkConnected
    )
    val otaStatus = viewModel.otaStatus.collectAsState()
    val bleScreenStateCollector = viewModel.bleCarDiffuserScreenState.collectAsState()
    val diffuserDetails = viewModel.diffuserDetails.collectAsState()
    val connectivityState = viewModel.connectivityState.collectAsState()
    val deviceConnectivityStateCollector = viewModel.deviceConnectivityState.collectAsState()
    val connectionButtonStatus = viewModel.bleConnectionBtnState.collectAsState()
    val outside = viewModel.manageForegroundServiceOutside.collectAsState()
    val outdoorS = viewModel.manageOutdoorS.collectAsState()
    val indoorS = viewModel.manageIndoorS.collectAsState()
    val markLocation = viewModel.manageMarkLocation.collectAsState()
    // A non-null value here makes updateFirmwareResultSheet show the result sheet, and null hides
    // it. Setting it back to null is the only way the sheet closes.
    val showFirmwareUpdateResultBottomSheet =
        remember { mutableStateOf<DiffuserUpdateResultBottomSheetType?>(null) }
    val showDialog = remember { mutableStateOf(false) }
    // Holds OTA progress as a fraction from 0 to 1, recomputed on every recomposition from the
    // collected OTA status.
    val otaProgress = remember { mutableFloatStateOf(0f) }

    // The status reports percent, so 45 becomes 0.45. Any status other than Reconnecting or
    // Progress resets the bar to 0.
    otaProgress.floatValue = when (val otaStatus2 = otaStatus.value) {
        is OTAStatus.Reconnecting -> otaStatus2.otaProgress / 100f
        is OTAStatus.Progress -> otaStatus2.otaProgress / 100f
        else -> 0f
    }

    // The sheet's connection callback clears the stored type, so the sheet closes once a
    // connection is requested.
    updateFirmwareResultSheet(
        state = showFirmwareUpdateResultBottomSheet,
        state1 = bleScreenStateCollector,
        state2 = outside,
        state3 = outdoorS,
        controller = viewModel.controller,
        state4 = indoorS,
        state5 = markLocation,
        function = {
            showFirmwareUpdateResultBottomSheet.value = null
        },
    )

    // The first lambda is how the content branches publish UPDATE_FAILED or UPDATE_COMPLETE to the
    // result sheet.
    updateDiffuserInfoContent(
        model = models.getModel(),
        function = { localUpdateResultBottomSheet ->
            showFirmwareUpdateResultBottomSheet.value = localUpdateResultBottomSheet
        },
        controller = viewModel.controller,
        state = networkStatusState,
        state1 = otaStatus,
        state2 = showDialog,
        state3 = bleScreenStateCollector,
        state4 = otaProgress,
        state5 = connectivityState,
        state6 = viewModel.setLoadingState,
        state7 = viewModel.bleCarDiffuserScreenStateCallback,
        state8 = viewModel.dismissAction,
        state9 = viewModel.retryAction,
        state10 = viewModel.diffuserControlCarStatusBannersCallback,
        state11 = diffuserDetails,
        state12 = viewModel.updateAction,
        state13 = viewModel.setOTAModeStateCallback,
        state14 = connectionButtonStatus,
        state15 = viewModel.resetAction,
        function1 = { showDialog.value = false },
        state16 = viewModel.retryUpdateAction,
        function2 = { showDialog.value = true },
        function3 = { DiffuserInfoContent() },
        state17 = deviceConnectivityStateCollector,
    )
}

// Shows the firmware update result sheet while a result type is set.
@Composable
private fun updateFirmwareResultSheet(
    state: MutableState<DiffuserUpdateResultBottomSheetType?>,
    state1: State<*>,
    state2: State<*>,
    state3: State<*>,
    controller: CarDiffuserController,
    state4: State<*>,
    state5: State<*>,
    function: () -> Unit,
) {
    // Composes nothing while no result type is set.
    state.value?.let { type ->
        DiffuserFirmwareUpdateResultBottomSheetContent(type) {
            onConnectionRequested(controller, function, state1, state2, state3, state4, state5)
        }
    }
}

@Composable
private fun updateDiffuserInfoContent(
    model: DiffuserModel,
    function: (DiffuserUpdateResultBottomSheetType) -> Unit,
    controller: CarDiffuserController,
    state: State<NetworkConnectivityStatusBarState>,
    state1: State<OTAStatus?>,
    state2: MutableState<Boolean>,
    state3: State<BLECarDiffuserScreenState?>,
    state4: MutableFloatState,
    state5: State<BLEDeviceConnectivityState>,
    state6: State<KFunction1<Boolean, Unit>>,
    state7: State<KFunction1<BLECarDiffuserScreenState, Unit>>,
    state8: State<KFunction0<Unit>>,
    state9: State<KFunction1<Boolean, Unit>>,
    state10: State<KFunction2<Boolean, DiffuserControlCarStatusBannersType, Unit>>,
    state11: State<DiffuserDetailsData>,
    state12: State<KFunction1<DiffuserDetailsData, Unit>>,
    state13: State<KFunction1<Boolean, Unit>>,
    state14: State<BLECarDiffuserConnectionButtonCarStatusType>,
    state15: State<*>,
    function1: () -> Unit,
    state16: State<*>,
    function2: () -> Unit,
    function3: () -> Unit,
    state17: State<*>,
) {
    Column {
        NetworkConnectivityStatusBar(state.value)
        // While the diffuser reconnects after an update, the progress view stays on screen.
        if (state1.value is OTAStatus.Reconnect && state2.value
            && state3.value !is BLECarDiffuserScreenState.OTAError
            && state3.value !is BLECarDiffuserScreenState.BLEError
        ) {
            // Nothing comes from the connectivity state here, so no OTA status and no start
            // timestamp are passed.
            OtaInProgressContent(state4.floatValue, model, null, null)
        } else if (state1.value is OTAStatus.Reconnecting
            && (state2.value || state3.value is BLECarDiffuserScreenState.Progress)
        ) {
            OtaInProgressContent(state4.floatValue, model, null, null)
        } else {
            when (state3.value) {
                is BLECarDiffuserScreenState.OTA -> {
                    // Only a Connected.Updating connectivity state carries an OTA status; any
                    // other state gives null.
                    val otaStatus =
                        (state5.value as? BLEDeviceConnectivityState.Connected.Updating)?.otaStatus
                    val isInProgress =
                        otaStatus is OTAStatus.Progress || state1.value is OTAStatus.Progress
                    if (isInProgress) {
                        TopNavigationBar()
                    }
                    // Stays false if the cast below fails, so a non-OTA state never counts as
                    // checking for an update.
                    var isCheckingForUpdate = false
                    // The screen state is read again here and may no longer be an OTA state.
                    try {
                        isCheckingForUpdate =
                            (state3.value as BLECarDiffuserScreenState.OTA).bleCarFirmwareState ==
                                BLECarFirmwareState.CHECKING_FOR_UPDATE
                    } catch (e: Exception) {
                    }
                    // The progress view is shown during a running update, during the update check,
                    // or while the connectivity state reports Reconnecting.
                    if (isInProgress || isCheckingForUpdate || otaStatus is OTAStatus.Reconnecting) {
                        // A start timestamp is passed only when the collected OTA status is
                        // Progress; otherwise it is null.
                        OtaInProgressContent(
                            state4.floatValue,
                            model,
                            otaStatus,
                            (state1.value as? OTAStatus.Progress)?.startTimestamp,
                        )
                    }
                }

                is BLECarDiffuserScreenState.OTAError -> {
                    // The failed result is published first, and then the loading flag, the screen
                    // state and the dismiss action are reset. Passing Initial means the next
                    // recomposition is not routed into this branch again through a still-pending
                    // error state.
                    function(DiffuserUpdateResultBottomSheetType.UPDATE_FAILED)
                    state6.value(false)
                    state7.value(BLECarDiffuserScreenState.Initial)
                    state8.value()
                }

                is BLECarDiffuserScreenState.OnBoardingComplete,
                BLECarDiffuserScreenState.OTAUpdateSuccessful -> {
                    // Success and completed onboarding share one path. It retries with true, hides
                    // the firmware banner, marks the stored details as disconnected, and resets
                    // the screen state.
                    state9.value(true)
                    // Clearing this flag means the Reconnect branch above, which requires it, no
                    // longer keeps the progress view up.
                    state2.value = false
                    state10.value(
                        false, DiffuserControlCarStatusBannersType.FIRMWARE_UPDATE_AVAILABLE
                    )
                    state12.value(
                        state11.value.copy(isConnected = false)
                    )
                    state8.value()
                    state7.value(BLECarDiffuserScreenState.Initial)
                    // Hands the controller's initial OTA-mode value back through the OTA-mode
                    // callback.
                    state13.value(controller.initialExecuteSetOTAModeCarPro)
                    // The completed result is published last, after the state has been reset.
                    function(DiffuserUpdateResultBottomSheetType.UPDATE_COMPLETE)
                }

                else -> {
                    // A Progress state shows the spinner only while the connection button is not
                    // DISCONNECTED. Otherwise it falls through to the regular screen.
                    if (state3.value is BLECarDiffuserScreenState.Progress
                        && state14.value != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
                    ) {
                        ProgressPlaceholderSmall(Modifier.fillMaxSize())
                    } else if (state3.value is BLECarDiffuserScreenState.BLEError
                        && (state3.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState !=
                        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                    ) {
                        // Connection time-outs fall through to the regular screen instead of the error dialog.
                        Box(Modifier.fillMaxSize()) {
                            val bleConnectivityErrorState =
                                (state3.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                            // The dialog's primary button runs the same reset as the dialog's
                            // reset callback.
                            val dialogDetails = BLEConnectivityErrorAlertDialogDetails(
                                alertDialogDetails = AlertDialogDetails(
                                    primaryButtonDetails = PrimaryButtonDetails(
                                        buttonDetails = ButtonDetails(
                                            onClick = { onResetClicked(state8, state15) },
                                        ),
                                    ),
                                ),
                            )
                            CarDiffuserConnectivityErrorDialog(
                                bleConnectivityErrorState,
                                { onErrorReset(function1, state15) },
                                { onIgnoreWarning(state2, state16, state15, state8, state7) },
                                { onRetryUpdate() },
                                dialogDetails,
                                false,
                            )
                        }
                    } else {
                        // The screen view is logged only when the regular info screen is composed,
                        // not for the spinner, the error dialog or the update views.
                        AnalyticsScreenLog(CarSettings.DiffuserInfoScreen(), AnalyticsLocal.current)
                        // Remembered so the top bar and the content share one brush instance
                        // across recompositions.
                        val backgroundBrush = remember { BackgroundBrush() }
                        Scaffold(
                            topBar = {
                                DiffuserInfoTopBar(backgroundBrush, state6, state9, state7, function1)
                            },
                            containerColor = PuraTheme.colors.background,
                            content = { paddingValues ->
                                DiffuserInfoScaffoldContent(
                                    backgroundBrush,
                                    model,
                                    controller,
                                    state11,
                                    function2,
                                    function3,
                                    state17,
                                    state5,
                                    paddingValues,
                                )
                            },
                        )
                    }
                }
            }
        }
    }
}
