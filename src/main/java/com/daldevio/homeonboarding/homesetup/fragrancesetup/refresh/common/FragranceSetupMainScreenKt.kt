package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupFlowHelper
import com.daldevio.homeonboarding.homesetup.HomeSetupFlowLocal
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel

/**
 * Main fragrance setup screen, wrapped so that leaving the setup asks for confirmation.
 */
@Composable
fun FragranceSetupMainScreen(
    onBackButtonClicked: () -> Unit,
    onDismissClicked: (() -> Unit)?,
    onContinueButtonClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    deviceID: String,
    viewModel: FragranceSetupMainWallViewModel,
) {
    val flow = HomeSetupFlowLocal.current
    // The analytics flow follows the flow given by HomeSetupFlowLocal.
    val flowType = HomeSetupFlowHelper.toAnalyticsAppFlow(flow)
    // Remembered per view model so the wrapper gets the same function reference on every
    // recomposition; a new reference is made only when the view model changes.
    val logEvent = remember(viewModel) {
        viewModel::logEvent
    }
    ExitSetupConfirmationWrapper(
        onConfirm = remember(onDismissClicked) { { onDismissClicked?.invoke() } },
        logEvent = logEvent,
        deviceType = flow.deviceType,
        currentFlow = flowType
    ) { onCloseClicked ->
        FragranceSetupMainScreenContent(
            onBackButtonClicked = onBackButtonClicked,
            onCloseClicked = onCloseClicked,
            onContinueButtonClicked = onContinueButtonClicked,
            onContactSupportClicked = onContactSupportClicked,
            deviceId = deviceID,
            viewModel = viewModel,
        )
    }
}

private fun createScanQRCodeScreenEvent(
    version: DiffuserSetupVersion.HomeDiffuserSetup,
    flow: AnalyticsAppFlow,
): DefaultScreenViewedEvent = FragranceSetup.FragranceSetupScanQRCodeScreenEvent(
    flow,
    version,
)

private fun notifyLearnMoreTapped(
    logEvent: (AnalyticsEvent) -> Unit,
    currentScreenEvent: DefaultScreenViewedEvent,
    currentFlow: HomeSetupFlow,
    onAction: () -> Unit,
) {
    logEvent(
        LearnMoreTapped(
            currentScreenEvent,
            HomeSetupFlowHelper.toAnalyticsFlow(currentFlow).serializedName,
        ),
    )
    // The tap is logged before the action runs, so it is recorded even if the action leaves the
    // screen.
    onAction()
}

/**
 * Builds a confirmation sheet with isPairingNew false and no device id.
 */
private fun onFragranceSelected(
    onFragranceSelected: (FragranceSetupBottomSheetType) -> Unit,
    diffuserBayType: DiffuserBayType,
    dataFragmentEntity: DataFragranceEntity,
) {
    val url = dataFragmentEntity.vialUrl
    onFragranceSelected(
        FragranceSetupBottomSheetType.ConfirmFragrance(
            vialUrl = url,
            bayType = diffuserBayType,
            fragranceEntity = dataFragmentEntity,
            isPairingNew = false,
        ),
    )
}

/**
 * Same sheet as a plain selection, but marked as a new pairing and carrying the device id.
 */
private fun onFragranceConfirmed(
    onFragranceSelected: (FragranceSetupBottomSheetType) -> Unit,
    diffuserBayType: DiffuserBayType,
    deviceId: String,
    dataFragmentEntity: DataFragranceEntity,
) {
    val url = dataFragmentEntity.vialUrl
    onFragranceSelected(
        FragranceSetupBottomSheetType.ConfirmFragrance(
            vialUrl = url,
            bayType = diffuserBayType,
            fragranceEntity = dataFragmentEntity,
            isPairingNew = true,
            deviceId = deviceId,
        ),
    )
}
