/*
 * Builds the device-upright step of diffuser setup: a main content area plus a bottom sheet
 * holding setup tips, a reset confirmation or a support article. DeviceUprightMainScreen owns the
 * sheet state and the chosen sheet content, and passes callbacks down to DeviceUprightMainContent
 * and DeviceUprightBottomSheetContent. Those two pick a layout by diffuser model and by whether
 * the current flow is a diffuser reset. Every sheet opening goes through one callback that logs a
 * more-info event before showing the sheet. Leaving setup logs an abandonment event before calling
 * the caller's back handler.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.R
import com.daldevio.base.analytics.DeviceSetupAbandoned
import com.daldevio.base.analytics.DiffuserPositionMoreInfoScreenEvent
import com.daldevio.base.analytics.DiffuserPositionScreenEvent
import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import kotlinx.coroutines.launch

@Composable
fun DeviceUprightMainScreen(
    onContinueButtonClicked: () -> Unit,
    onBackButtonClicked: () -> Unit,
    viewModel: DeviceUprightViewModel = viewModel()
) {

    // The setup flow from the composition local supplies the analytics flow, the setup version and
    // the device type used throughout this screen.
    val setupFlow = LocalSetupFlow.current
    val analyticsFlow = setupFlow.toAnalyticsFlow()
    val diffuserSetupVersion = setupFlow.toSetupVersion()
    val screenEvent = DiffuserPositionScreenEvent(
        appFlow = analyticsFlow,
        diffuserSetupVersion = diffuserSetupVersion
    )
    LogEventEffect(screenEvent, LocalLifecycleOwner.current)

    // The sheet starts hidden and opens only through onBottomSheetItemTapped.
    val sheetState = rememberActionableBottomSheetState(ScreenVisibility.Hidden, true, true)
    val coroutineScope = rememberCoroutineScope()

    // rememberSaveable keeps the chosen content across activity recreation. Null means nothing has
    // been chosen, and the else branch of the sheet renders that case as the device sheet.
    var bottomSheetContent: SheetContent? by rememberSaveable {
        mutableStateOf(null)
    }

    // Resets the content to null, then hides the sheet. The hide is launched in the composition's
    // coroutine scope rather than called directly.
    val onAbandoningSetup: () -> Unit = {
        bottomSheetContent = null
        coroutineScope.launch { sheetState.hide() }
    }

    // The more-info event is logged on every opening, and the content is set before show() so the
    // sheet appears with the new content. Tapping need help therefore logs two events:
    // INeedHelpTapped first, then this one.
    val onBottomSheetItemTapped: (SheetContent) -> Unit = {
        coroutineScope.launch {
            viewModel.logScreenEvent(
                DiffuserPositionMoreInfoScreenEvent(
                    appFlow = analyticsFlow,
                    diffuserSetupVersion = diffuserSetupVersion,
                )
            )
            bottomSheetContent = it
            sheetState.show()
        }
    }

    // When the sheet reports canBeDismissed, this logs DeviceSetupAbandoned and leaves through
    // onBackButtonClicked. Otherwise it only clears and hides the sheet, so the user stays on this
    // step.
    val onAbandonedSetupBack: () -> Unit = {
        if (sheetState.canBeDismissed) {
            viewModel.logEvent(
                DeviceSetupAbandoned(
                    diffuserSetupVersion = diffuserSetupVersion,
                    screenName = analyticsFlow,
                    device = diffuserSetupVersion.serializedName
                )
            )
            onBackButtonClicked()
        } else {
            onAbandoningSetup()
        }
    }

    // True only in the diffuser-reset flow. It is passed as isPrimary, which makes the sheet show
    // a confirmation with an okay button instead of a tips sheet.
    val isDiffuserReset = LocalSetupFlow.current is SetupFlow.DiffuserReset

    // Back closes an open sheet first, otherwise leaves the setup
    BackHandler {
        if (sheetState.isVisible) {
            onAbandoningSetup()
        } else {
            onAbandonedSetupBack()
        }
    }

    AppBottomSheetScaffold(
        sheetContent = {
            when (bottomSheetContent) {
                // The callback from the support article goes back to the tips content through
                // onBottomSheetItemTapped, so it logs another more-info event.
                SheetContent.READ_SUPPORT_ARTICLE -> {
                    val helpCenterUrl = FeatureFlags.Remote.categorizedHelpArticleUrls.general.helpCenter
                    val title = stringResource(id = SetupStrings.device_setup_support_article_view_title)
                    SupportArticleSheetContent(
                        helpCenterUrl,
                        { onBottomSheetItemTapped(SheetContent.DIFFUSER_SETUP_TIPS) },
                        "DiffuserAndroidApp/v2/3.11.9 (0)",
                        title
                    )
                }
                else -> {
                    // Also reached when the content is null, so the device sheet is composed even
                    // while the sheet is hidden.
                    DeviceUprightBottomSheetContent(
                        deviceType = setupFlow.deviceType,
                        isPrimary = isDiffuserReset,
                        showBottomSheet = onBottomSheetItemTapped,
                        hideBottomSheet = onAbandoningSetup
                    )
                }
            }
        },
        sheetState = sheetState,
        sheetGesturesEnabled = bottomSheetContent?.sheetGesturesEnabled ?: true,
        displayDragIndicator = bottomSheetContent?.displayDragIndicator ?: true,
        scrimVisible = true
    ) {
        // Need help logs INeedHelpTapped and then opens the tips. The reset-button link opens the
        // same tips without that extra event.
        DeviceUprightMainContent(
            deviceType = setupFlow.deviceType,
            onContinueClick = onContinueButtonClicked,
            onNeedHelpClick = {
                viewModel.logEvent(INeedHelpTapped(screenEvent))
                onBottomSheetItemTapped(SheetContent.DIFFUSER_SETUP_TIPS)
            },
            onWhereIsTheResetButtonClick = { onBottomSheetItemTapped(SheetContent.DIFFUSER_SETUP_TIPS) },
            onBackButtonClick = onAbandonedSetupBack,
            isPrimary = isDiffuserReset
        )
    }
}

@Composable
fun DeviceUprightBottomSheetContent(
    deviceType: DiffuserModel,
    isPrimary: Boolean,
    showBottomSheet: (SheetContent) -> Unit,
    hideBottomSheet: () -> Unit,
) {
    // Only PURA_PLUS and PURA_MINI get their own sheets; every other model falls through to the
    // Default sheets.
    when (deviceType) {
        DiffuserModel.PURA_PLUS -> {
            if (isPrimary) {
                // Both the okay button and the final argument are hideBottomSheet, so either one
                // closes the sheet by clearing its content.
                PlusUprightConfirmationSheet(
                    true,
                    buttonConfigOf(
                        hideBottomSheet,
                        stringResource(id = R.string.global_okay),
                        stringResource(id = AccessibilityStrings.cd_global_btn_okay)
                    ),
                    null,
                    null,
                    hideBottomSheet
                )
            } else {
                // Of the three tips sheets, only this one offers a link to the support article.
                // The Mini and Default tips sheets can only go back.
                PlusUprightTipsSheet(
                    goBackOnClick = hideBottomSheet,
                    needHelpOnClick = { showBottomSheet(SheetContent.READ_SUPPORT_ARTICLE) }
                )
            }
        }
        DiffuserModel.PURA_MINI -> {
            if (isPrimary) {
                MiniUprightConfirmationSheet(
                    true,
                    buttonConfigOf(
                        hideBottomSheet,
                        stringResource(id = R.string.global_okay),
                        stringResource(id = AccessibilityStrings.cd_global_btn_okay)
                    ),
                    null,
                    null,
                    hideBottomSheet
                )
            } else {
                MiniUprightTipsSheet(
                    goBackOnClick = hideBottomSheet
                )
            }
        }
        else -> {
            if (isPrimary) {
                DefaultUprightConfirmationSheet(
                    true,
                    buttonConfigOf(
                        hideBottomSheet,
                        stringResource(id = R.string.global_okay),
                        stringResource(id = AccessibilityStrings.cd_global_btn_okay)
                    ),
                    null,
                    null,
                    hideBottomSheet
                )
            } else {
                DefaultUprightTipsSheet(
                    goBackOnClick = hideBottomSheet
                )
            }
        }
    }
}

@Composable
fun DeviceUprightMainContent(
    deviceType: DiffuserModel,
    onContinueClick: () -> Unit,
    onNeedHelpClick: () -> Unit,
    onWhereIsTheResetButtonClick: () -> Unit,
    onBackButtonClick: () -> Unit,
    isPrimary: Boolean,
) {
    // Uses plain remember, unlike the sheet content, so an open leave dialog is not kept across
    // activity recreation.
    val isLeaveDialogVisible = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        // The three content composables take their callbacks positionally and in different orders.
        // PlusDeviceUprightContent receives no need-help callback, and only DeviceUprightContent
        // also receives deviceType. Check each signature before reordering arguments.
        when (deviceType) {
            DiffuserModel.PURA_PLUS -> {
                PlusDeviceUprightContent(
                    { isLeaveDialogVisible.value = true },
                    onBackButtonClick,
                    onWhereIsTheResetButtonClick,
                    isPrimary
                )
            }
            DiffuserModel.PURA_MINI -> {
                MiniDeviceUprightContent(
                    { isLeaveDialogVisible.value = true },
                    onBackButtonClick,
                    onNeedHelpClick,
                    onWhereIsTheResetButtonClick,
                    isPrimary
                )
            }
            else -> {
                DeviceUprightContent(
                    { isLeaveDialogVisible.value = true },
                    onNeedHelpClick,
                    onBackButtonClick,
                    onWhereIsTheResetButtonClick,
                    isPrimary,
                    deviceType
                )
            }
        }
        if (isLeaveDialogVisible.value) {
            // The dismiss lambda only hides the dialog. The leave button hides the dialog and then
            // calls onBackButtonClick, which on this screen is onAbandonedSetupBack. Leaving
            // therefore goes through the same canBeDismissed check and abandonment logging as the
            // back button.
            ActionDialog(
                onContinueClick,
                { isLeaveDialogVisible.value = false },
                ButtonConfig(
                    text = stringResource(id = R.string.leave_diffuser_setup_text),
                    onClick = {
                        isLeaveDialogVisible.value = false
                        onBackButtonClick()
                    }
                )
            )
        }
    }
}
