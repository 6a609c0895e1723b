package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.FragranceInputMethod
import com.daldevio.base.analytics.ScreenEvents.FragranceLowEducationSheetScreenEvent
import com.daldevio.base.analytics.SkipBayConfirmContinueTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetData
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetTemplate
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.getProperBayIdBasedOnFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.sheets.ConfirmFragranceSheetScreens
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanFragranceScreenNew
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanUnknownFragranceScreen

import kotlin.Unit
import unnamed.AnalyticsDiffuserType
import unnamed.BayFragranceState
import unnamed.FragranceSetupUiState
import unnamed.FragrancesNotDetectingSheet
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.OnlyOneFragranceSheet
import unnamed.UnknownFragranceSheet
import unnamed.getHomeSetupScreenEvent

// Shows the content of the selected fragrance setup bottom sheet and logs its screen event.
@Composable
fun FragranceSetupScreenBottomSheets(
    uiState: FragranceSetupUiState,
    deviceID: String,
    diffuserBayType: DiffuserBayType,
    diffuserModel: DiffuserModel,
    selectedBottomSheetType: FragranceSetupBottomSheetType,
    onContinue: () -> Unit,
    hideBottomSheet: () -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    onLearnMoreClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    onFragranceConfirmed: (DiffuserBayType, DataFragranceEntity) -> Unit,
    fragranceLowEducationBottomSheetData: FragranceLowEducationBottomSheetData,
    logEvent: (AnalyticsEvent) -> Unit,
    flow: HomeSetupFlow
) {
    // Each branch below logs its own screen event and then shows that sheet's content, so the
    // event always matches the sheet on screen.
    when (selectedBottomSheetType) {
        is FragranceSetupBottomSheetType.ConfirmFragrance -> {
            // The sheet type itself is passed as the phase, and skipping a bay goes through
            // showSheet, so this sheet can switch to another sheet type.
            ConfirmFragranceSheetScreens(
                deviceId = deviceID,
                diffuserModel = diffuserModel,
                phase = selectedBottomSheetType,
                hideBottomSheet = hideBottomSheet,
                onSkipBayClicked = showSheet,
                onFragranceConfirmed = onFragranceConfirmed ,
                onContactSupportClicked = onContactSupportClicked
            )
        }

        is FragranceSetupBottomSheetType.ScanFragrance -> {
            val event = getHomeSetupScreenEvent(
                ::createScanQRCodeScreenEvent2
            )
            HomeSetupAnalyticsScreenLog(event)
            // The bay comes from this screen's diffuserBayType parameter, not from the sheet type.
            // The unknown-fragrance branches below read it from the sheet instead.
            ScanFragranceScreenNew(
                hideBottomSheet = { invokeCallback2(hideBottomSheet) },
                onFragranceFetched = { onFragranceSelected(showSheet, diffuserBayType, it) })
        }

        is FragranceSetupBottomSheetType.ScanUnknownFragrance -> {
            // The vial id and bay are read from the selected sheet type, so the confirm callback
            // uses the values from when this sheet was opened.
            val fragranceCode = selectedBottomSheetType.vialId
            val bayType = selectedBottomSheetType.diffuserBayType
            val event = getHomeSetupScreenEvent(
                ::createScanQRCodeScreenEvent
            )
            HomeSetupAnalyticsScreenLog(event)
            ScanUnknownFragranceScreen(
                hideBottomSheet = { invokeCallback(hideBottomSheet) },
                onFragranceConfirmed = { onFragranceConfirmed(showSheet, bayType, fragranceCode, it) }
            )
        }

        is FragranceSetupBottomSheetType.LowFragranceEducation -> {
            // This event is built from the flow directly: the diffuser type comes from
            // flow.deviceType, and the bay id is resolved for the flow.
            HomeSetupAnalyticsScreenLog(
                FragranceLowEducationSheetScreenEvent(
                    AnalyticsDiffuserType.getTheProperDiffuserType(flow.deviceType),
                    getProperBayIdBasedOnFlow(flow)
                )
            )
            FragranceLowEducationBottomSheetTemplate(data = fragranceLowEducationBottomSheetData)
        }

        is FragranceSetupBottomSheetType.OnlyOneFragrance -> {
            // SMART covers both a detected and a confirmed smart state. Any other state counts as
            // MANUAL. The value is computed once and shared by the continue and skip-bay events.
            val method = if (uiState.isSmartDetected() || uiState.isSmartConfirmed())
                FragranceInputMethod.SMART
            else
                FragranceInputMethod.MANUAL
            // The same event object is logged as the screen view and passed into both tap
            // handlers, so the tap events carry this screen's event.
            val event = getHomeSetupScreenEvent(
                ::createSkipBayEvent
            )
            HomeSetupAnalyticsScreenLog(event)
            OnlyOneFragranceSheet(
                onContinue = {
                    onSelectFragranceSkipBayConfirmContinue(logEvent, event, deviceID, method, onContinue)
                },
                onSkipBayClicked = {
                    onSkipBayConfirmed(logEvent, event, deviceID, method, hideBottomSheet)
                }
            )
        }

        is FragranceSetupBottomSheetType.NotDetectingFragrance -> {
            val event = getHomeSetupScreenEvent(
                ::createNoFragranceDetectedEvent
            )
            // This is remembered inside the branch, so Compose keeps the permission state only
            // while this sheet type stays selected. Switching sheets discards it.
            val cameraPermissionState = rememberPuraPermissionState(PermissionType.CAMERA)
            HomeSetupAnalyticsScreenLog(event)
            FragrancesNotDetectingSheet(
                onScanFragranceClicked = {
                    requestCameraForScan(cameraPermissionState, showSheet, logEvent, event)
                },
                onLearnMoreClicked = {
                    notifyLearnMoreTapped(logEvent, event, flow, onLearnMoreClicked)
                }
            )
        }

        is FragranceSetupBottomSheetType.UnknownFragrance -> {
            val fragranceCode = selectedBottomSheetType.vialId
            val bayType = selectedBottomSheetType.diffuserBayType
            val event = getHomeSetupScreenEvent(
                ::createScanBayScreenEventUnknownFragrance
            )
            HomeSetupAnalyticsScreenLog(event)

            // The same applies here: this permission state lives only while the UnknownFragrance
            // branch is composed.
            val qrCodeScanPermissionManager = rememberPuraPermissionState(PermissionType.CAMERA)
            UnknownFragranceSheet(
                diffuserModel,
                bayType,
                onScanFragranceClicked = {
                    onPermissionFlowComplete(logEvent, showSheet, event, qrCodeScanPermissionManager, bayType, fragranceCode)
                }
            )
        }
    }
}

private fun getFlagValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun getToggleValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEnabledFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getVisibleValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setVisibleFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getEnabledValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setDismissedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setExpandedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun createTrueState(): MutableState<Boolean> = mutableStateOf(true)

private fun createFalseState(): MutableState<Boolean> = mutableStateOf(false)

private fun markBothComplete(phase1DismissedState: MutableState<Boolean>, phase2DismissedState: MutableState<Boolean>) {
    writeBooleanState(phase1DismissedState, true)
    setDismissedFlag(phase2DismissedState, true)
}

private fun markBothDismissed(isPhase1DismissedState: MutableState<Boolean>, isPhase2DismissedState: MutableState<Boolean>) {
    setFlagState(isPhase1DismissedState, true)
    setEnabledFlag(isPhase2DismissedState, true)
}

private fun readPendingFlag(state: MutableState<Boolean>): Boolean = getBooleanState(state)

private fun writePendingFlag(state: MutableState<Boolean>, value: Boolean) {
    setBooleanState(state, value)
}

private fun readLoadingFlag(state: MutableState<Boolean>): Boolean = getBooleanFlag(state)

private fun writeLoadingFlag(state: MutableState<Boolean>, value: Boolean) {
    setFlagValue(state, value)
}

private fun readSheetFlag(state: MutableState<Boolean>): Boolean = getFlagValue2(state)

private fun writeSheetFlag(state: MutableState<Boolean>, value: Boolean) {
    setFlagState(state, value)
}

private fun readActionState(state: State<BayFragranceState>): BayFragranceState = getVialStateValue(state)

private fun readContentState(state: State<BayFragranceState>): BayFragranceState = getVialState(state)

private fun readBottomSheetType(state: State<FragranceSetupBottomSheetType>): FragranceSetupBottomSheetType = getBottomSheetType(state)

private fun readUiState(state: State<FragranceSetupUiState>): FragranceSetupUiState = getUiState(state)

private fun getUiStateValue(state: State<FragranceSetupUiState>): FragranceSetupUiState = state.value

private fun saveFragranceToModel(
    vm: FragranceSetupMainWallViewModel,
    diffuserBayType: DiffuserBayType,
    it: DataFragranceEntity,
    vialId: String
) {
    emitUnknownFragranceEvent(vm, diffuserBayType, it, vialId)
}

private fun onPermissionFlowComplete(
    logEvent: (AnalyticsEvent) -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    event: DefaultScreenViewedEvent,
    cameraPermissionState: PuraPermissionState,
    bayType: DiffuserBayType,
    fragranceCode: String,
) {
    handleScanFragranceCode(logEvent, showSheet, event, cameraPermissionState, bayType, fragranceCode)
}

private fun onSelectFragranceSkipBayConfirmContinue(
    logEvent: (AnalyticsEvent) -> Unit,
    event: DefaultScreenViewedEvent,
    deviceId: String,
    method: FragranceInputMethod,
    onContinue: () -> Unit
) {
    // The tap is logged before onContinue runs, so the event is recorded even if the continue
    // callback navigates away or changes the selected sheet.
    logEvent(SkipBayConfirmContinueTapped(event, deviceId, method))
    onContinue()
}
