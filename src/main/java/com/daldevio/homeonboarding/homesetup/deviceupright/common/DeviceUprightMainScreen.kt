/*
 * Shows a model-specific diffuser plug-in screen with a leave-setup confirmation dialog, layered
 * under a modal bottom sheet that holds either model-specific help or reset content or an in-app
 * help-centre web view. DeviceUprightMainScreen owns the sheet state and the saved sheet type,
 * logs analytics, and passes callbacks down into DeviceUprightMainContent and
 * DeviceUprightBottomSheetContent. The sheet's content is chosen from the sheet type alone, while
 * its visibility is held separately in the sheet state. Back presses close an open sheet before
 * leaving the screen.
 */
package com.daldevio.homeonboarding.homesetup.deviceupright.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.analytics.ScreenEvents.DiffuserPositionMoreInfoScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserPositionScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.homeonboarding.homesetup.HomeBaseViewModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.analyticsFlow
import com.daldevio.homeonboarding.homesetup.setupVersion
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupBottomSheetType

import kotlinx.coroutines.launch

import com.daldevio.base.R.string as AccessibilityStrings
import unnamed.BleAndNetworkPermissionCheckComponentWrapper
import unnamed.BreathingBlueIssuePlusScreen
import unnamed.DevicePlugInMiniScreen
import unnamed.DevicePlugInPlusScreen
import unnamed.DevicePlugInWallScreen
import com.daldevio.base.R.string as DeviceSetupStrings
import unnamed.DeviceUprightInfoMiniScreen
import unnamed.DeviceUprightInfoWallScreen
import com.daldevio.base.R.string as GlobalStrings
import unnamed.ResetDiffuserMiniContent
import unnamed.ResetDiffuserPlusContent
import unnamed.ResetDiffuserWallContent
import unnamed.resetButtonScreenPrimaryButtonDetails

@Composable
fun DeviceUprightMainContent(
  deviceType: DiffuserModel,
  onContinueClick: () -> Unit,
  onNeedHelpClick: () -> Unit,
  onWhereIsTheResetButtonClick: () -> Unit,
  onBackButtonClick: () -> Unit,
  isReset: Boolean
) {
  // Held with remember rather than rememberSaveable, so unlike the sheet type in
  // DeviceUprightMainScreen this flag is not restored by saved-state restoration.
  val showLeaveSetupDialog = remember {
    mutableStateOf(false)
  }
  
  // Insets the content at the bottom and top by the values from getNavigationBarHeight and
  // getStatusBarHeight.
  Box(
    modifier = Modifier
      .fillMaxSize()
      .padding(bottom = getNavigationBarHeight())
      .padding(top = getStatusBarHeight()),
    contentAlignment = Alignment.TopStart
  ) {
    // Only PURA_MINI and PURA_PLUS get their own screens; every other model falls to the wall
    // screen, which also receives deviceType. Arguments are positional and ordered differently per
    // screen (mini takes back before need-help, wall takes need-help before back, plus takes no
    // need-help), so reordering them silently swaps callbacks.
    when (deviceType) {
      // The first lambda in each branch opens the leave-setup dialog by setting the shared flag.
      DiffuserModel.PURA_MINI -> DevicePlugInMiniScreen(
        { showLeaveSetupDialogFromMini(showLeaveSetupDialog) },
        onBackButtonClick,
        onNeedHelpClick,
        onWhereIsTheResetButtonClick,
        isReset
      )
      DiffuserModel.PURA_PLUS -> DevicePlugInPlusScreen(
        { showLeaveSetupDialogFromPlus(showLeaveSetupDialog) },
        onBackButtonClick,
        onWhereIsTheResetButtonClick,
        isReset
      )
      else -> DevicePlugInWallScreen(
        { showLeaveSetupDialog(showLeaveSetupDialog) },
        onNeedHelpClick,
        onBackButtonClick,
        onWhereIsTheResetButtonClick,
        isReset,
        deviceType
      )
    }
    
    // Drawn after the plug-in screen inside the same Box, so it sits on top. Its permission action
    // runs onContinueClick, cancel only hides it, and the primary button hides it and then goes
    // back.
    if (isLeaveSetupDialogShown(showLeaveSetupDialog)) {
      BleAndNetworkPermissionCheckComponentWrapper(
        onPermissionClick = onContinueClick,
        onCancelDialogClick = { hideLeaveSetupDialog(showLeaveSetupDialog) },
        dialogPrimaryButtonDetails = ButtonDetails(
          onClick = { confirmLeaveSetup(onBackButtonClick, showLeaveSetupDialog) },
          text = stringResource(GlobalStrings.leave_diffuser_setup_text)
        )
      )
    }
  }
}

@MultipleScreenSizePreview
@Preview(
  showBackground = true,
  name = "PIXEL_4_LARGE_FONT",
  device = Devices.PIXEL_4,
  fontScale = 1.3f
)
@Composable
fun DeviceUprightMainContentPreview() {
  PuraTheme {
    DeviceUprightMainContent(
      deviceType = DiffuserModel.PURA_MINI,
      onContinueClick = { },
      onNeedHelpClick = { },
      onWhereIsTheResetButtonClick = { },
      onBackButtonClick = { },
      isReset = false
    )
  }
}

/**
 * This and the two helpers below set the same flag to true in the same way; only the call site
 * differs.
 */
private fun showLeaveSetupDialog(showLeaveSetupDialog: MutableState<Boolean>) {
  showLeaveSetupDialog.value = true
}

private fun showLeaveSetupDialogFromMini(showLeaveSetupDialog: MutableState<Boolean>) {
  showLeaveSetupDialog.value = true
}

private fun showLeaveSetupDialogFromPlus(showLeaveSetupDialog: MutableState<Boolean>) {
  showLeaveSetupDialog.value = true
}

private fun hideLeaveSetupDialog(showLeaveSetupDialog: MutableState<Boolean>) {
  showLeaveSetupDialog.value = false
}

/**
 * The flag is cleared before the back callback runs, so the dialog does not come back if this
 * composable stays in composition.
 */
private fun confirmLeaveSetup(
  onBackButtonClicked: () -> Unit,
  showLeaveSetupDialog: MutableState<Boolean>
) {
  hideLeaveSetupDialog(showLeaveSetupDialog)
  onBackButtonClicked()
}

private fun isLeaveSetupDialogShown(showLeaveSetupDialog: MutableState<Boolean>): Boolean {
  return showLeaveSetupDialog.value
}

/**
 * A null type means no sheet has been chosen yet, or the sheet was hidden; the sheet content then
 * falls to its else branch.
 */
private fun applySheetType(
  showTypeState: MutableState<DeviceSetupBottomSheetType?>,
  type: DeviceSetupBottomSheetType?
) {
  showTypeState.value = type
}

@Composable
fun DeviceUprightMainScreen(
  onContinueButtonClicked: () -> Unit,
  onBackButtonClicked: () -> Unit,
  viewModel: HomeBaseViewModel = viewModel()
) {
  // The setup flow from the composition local supplies the analytics flow, setup version, device
  // type and the reset check used below.
  val homeSetupFlow = LocalHomeSetupFlow.current
  val analyticsAppFlow = homeSetupFlow.analyticsFlow
  val homeDiffuserSetupVersion = setupVersion(homeSetupFlow)
  val startScreenEvent = DiffuserPositionScreenEvent(
    analyticsFlow = analyticsAppFlow,
    setupVersion = homeDiffuserSetupVersion
  )
  
  // Logs the position screen event against the current lifecycle owner. The same event is later
  // passed as the parent of INeedHelpTapped.
  AnalyticsScreenLog(screenEvent = startScreenEvent, lifecycleOwner = LocalLifecycleOwner.current)
  
  // The sheet starts hidden.
  val deviceSetupBottomSheetState: ModalBottomSheetStateWrapper =
    rememberModalBottomSheetStateWrapper(
      ModalBottomSheetValue.Hidden,
      true,
      true
    )
  
  // Saved with rememberSaveable, so the chosen sheet content can be restored with saved state. It
  // stays null until showBottomSheet first runs.
  val bottomSheetType: MutableState<DeviceSetupBottomSheetType?> =
    rememberSaveable { mutableStateOf(null) }

  val scope = rememberCoroutineScope()

  // The type is cleared at once, but hiding is launched in a coroutine. While the hide animation
  // runs, the sheet already renders the else branch, DeviceUprightBottomSheetContent.
  fun hideSheet() {
    applySheetType(bottomSheetType, null)
    scope.launch {
      deviceSetupBottomSheetState.hide()
    }
  }

  // Logs the more-info event on every call, including the web view's return to tips. Setting the
  // type before show() in the same coroutine means the content is chosen before the sheet opens.
  // Calling this while the sheet is open just swaps its content.
  fun showBottomSheet(type: DeviceSetupBottomSheetType) {
    scope.launch {
      viewModel.logScreenEvent(
        analyticsEvent = DiffuserPositionMoreInfoScreenEvent(
          analyticsFlow = analyticsAppFlow,
          setupVersion = homeDiffuserSetupVersion
        )
      )
      applySheetType(showTypeState = bottomSheetType, type = type)
      deviceSetupBottomSheetState.show()
    }
  }
  
  // True only for the DiffuserReset flow; it selects the reset variants of the sheet content and
  // is passed to the plug-in screens.
  val isReset = homeSetupFlow is HomeSetupFlow.DiffuserReset
  
  // Shared by the screen's back button and the system BackHandler: back leaves the screen only
  // when the sheet reports hidden; otherwise it closes the sheet.
  fun handleBackPress() {
    if (deviceSetupBottomSheetState.isHidden) {
      onBackButtonClicked()
    } else {
      hideSheet()
    }
  }

  // An open sheet is closed first; otherwise back goes through the screen's back handling
  BackHandler {
    // When isVisible is false, handleBackPress still checks isHidden before calling
    // onBackButtonClicked.
    if (deviceSetupBottomSheetState.isVisible) {
      hideSheet()
    } else {
      handleBackPress()
    }
  }

  // Gesture and swipe settings come from the current sheet type and default to true when it is
  // null. Both need-help and where-is-the-reset-button open DIFFUSER_SETUP_TIPS. Need-help first
  // logs INeedHelpTapped, so one tap produces two events.
  ModalBottomSheetLayout(
    sheetState = deviceSetupBottomSheetState,
    sheetGesturesEnabled = bottomSheetType.value?.sheetGesturesEnabled ?: true,
    sheetContent = {
      when (bottomSheetType.value) {
        // The only path here in the shown code is the Plus non-reset content's need-help action.
        DeviceSetupBottomSheetType.READ_SUPPORT_ARTICLE -> {
          // Back from the web view does not close the sheet; it switches back to
          // DIFFUSER_SETUP_TIPS through showBottomSheet, which logs the more-info event again.
          InAppWebView(
            url = FeatureFlags.Remote.categorizedHelpArticleUrls.general.helpCenter,
            onBackPressed = {
              showBottomSheet(type = DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
            },
            webViewUserAgent = WebViewConfig.customUserAgent,
            headerTitle = stringResource(DeviceSetupStrings.device_setup_support_article_view_title)
          )
        }
        else -> {
          // Covers every other type, including null and DIFFUSER_SETUP_TIPS, so both buttons on
          // the main screen lead here.
          DeviceUprightBottomSheetContent(
            deviceType = homeSetupFlow.deviceType,
            isReset = isReset,
            showBottomSheet = { showBottomSheet(it) },
            hideBottomSheet = { hideSheet() }
          )
        }
      }
    },
    content = {
      DeviceUprightMainContent(
        deviceType = homeSetupFlow.deviceType,
        onContinueClick = onContinueButtonClicked,
        onNeedHelpClick = {
          viewModel.logEvent(INeedHelpTapped(parentScreenEvent = startScreenEvent))
          showBottomSheet(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
        },
        onWhereIsTheResetButtonClick = {
          showBottomSheet(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
        },
        onBackButtonClick = {
          handleBackPress()
        },
        isReset = isReset
      )
    },
    sheetSwipeEnabled = bottomSheetType.value?.displayDragIndicator ?: true,
    showScrim = true,
  )
}

@Composable
fun DeviceUprightBottomSheetContent(
  deviceType: DiffuserModel,
  isReset: Boolean,
  showBottomSheet: (DeviceSetupBottomSheetType) -> Unit,
  hideBottomSheet: () -> Unit
) {
  // Splits by model the same way as DeviceUprightMainContent, with every non-Mini, non-Plus model
  // treated as wall. Within each model, isReset picks reset content over the information screen.
  when (deviceType) {
    DiffuserModel.PURA_MINI -> {
      if (isReset) {
        // The Okay primary button and the last argument both close the sheet.
        ResetDiffuserMiniContent(
          true,
          resetButtonScreenPrimaryButtonDetails(
            onClick = hideBottomSheet,
            text = stringResource(GlobalStrings.global_okay),
            contentDescription = stringResource(AccessibilityStrings.cd_global_btn_okay)
          ),
          null,
          null,
          hideBottomSheet
        )
      } else {
        // Back from the information screen only closes the sheet and stays on the main screen.
        DeviceUprightInfoMiniScreen(onBackButtonClick = hideBottomSheet)
      }
    }
    
    DiffuserModel.PURA_PLUS -> {
      if (isReset) {
        ResetDiffuserPlusContent(
          true,
          resetButtonScreenPrimaryButtonDetails(
            onClick = hideBottomSheet,
            text = stringResource(GlobalStrings.global_okay),
            contentDescription = stringResource(AccessibilityStrings.cd_global_btn_okay)
          ),
          null,
          null,
          hideBottomSheet
        )
      } else {
        // Need-help here swaps the sheet to the support article instead of closing it.
        BreathingBlueIssuePlusScreen(
          onBackButtonClicked = hideBottomSheet,
          onNeedHelpNowTapped = {
            showBottomSheet(DeviceSetupBottomSheetType.READ_SUPPORT_ARTICLE)
          }
        )
      }
    }
    
    else -> {
      if (isReset) {
        // Same Okay wiring as the Mini and Plus reset branches, so all three close the sheet the
        // same way.
        ResetDiffuserWallContent(
          true,
          resetButtonScreenPrimaryButtonDetails(
            onClick = hideBottomSheet,
            text = stringResource(GlobalStrings.global_okay),
            contentDescription = stringResource(AccessibilityStrings.cd_global_btn_okay)
          ),
          null,
          null,
          hideBottomSheet
        )
      } else {
        // As with Mini, back only closes the sheet.
        DeviceUprightInfoWallScreen(onBackButtonClick = hideBottomSheet)
      }
    }
  }
}
