/*
 * Shows the car-onboarding screen that tells the user the diffuser needs a software update, with
 * Continue, Learn more and Skip actions. The public DiffuserNeedsUpdateCarScreen passes its
 * callbacks to a private content composable. That composable gets CarOnboardingViewModel from
 * Koin, collects its connectivity and screen-state flows, and hands derived values to a stateless
 * layout composable. Connectivity changes are turned into screen states through
 * updateGenericScreenState, and the screen state then decides whether a progress placeholder or an
 * error dialog is drawn. A bottom sheet explains the update, and a status bar reports network
 * changes.
 */
package unnamed

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.R as BaseR
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Holds all state and side effects for the screen. Two flows feed each other: BLE connectivity
 * states are mapped into screen states, and each screen state picks the overlay. Continue is only
 * reached through onContinueClick, which checks permissions and the connection first.
 */
@Composable
@Suppress("LongMethod")
private fun DiffuserNeedsUpdateCarContent(
  onExitCarOnboarding: () -> Unit,
  onContinueButtonClicked: () -> Unit,
  onSkipForNowClicked: () -> Unit
) {
  val wn: CarOnboardingViewModel = koinViewModel()
  val info by wn.getFragranceInfoFlow().collectAsStateWithLifecycle()
  val diffuserInfo by wn.getDiffuserStateFlow().collectAsStateWithLifecycle()
  val isOnline by rememberConnectionState()
  // Keyed on isOnline, so the boolean is rebuilt whenever the connection state changes; it is true
  // only for NetworkConnectionState.Online.
  val isOnlineState by
    remember(isOnline) { derivedStateOf { isOnline == NetworkConnectionState.Online } }
  // Wrapping the function references keeps the lifecycle observer and the lambdas below calling
  // the current references without restarting any effect.
  val connectFlow by rememberUpdatedState(wn::connect)
  val updateFlow by rememberUpdatedState(wn::updateGenericScreenState)
  val diffuserName = LocalDiffuserModel.current.getDiffuserModel()
  val data = DiffuserUpdateCarData(diffuserName)
  // Counts consecutive connection time-outs; reset once the diffuser is connected
  val errors = remember { mutableIntStateOf(0) }
  val context: Context = LocalContext.current
  val lifecycle: LifecycleOwner = LocalLifecycleOwner.current
  val sheetState =
    rememberModalBottomSheetStateWrapper(
      initialValue = BottomSheetVisibility.Hidden,
      skipHalfExpanded = true
    )
  val scope = rememberCoroutineScope()
  // sheetState.show and hide run inside scope.launch, which is tied to this composition, so the
  // animations are cancelled if the screen leaves.
  val close = { scope.launch { sheetState.hide() } }
  val open: () -> Unit = { scope.launch { sheetState.show() } }
  // The MAC address is read when the lambda is called, not when it is created.
  val connect: () -> Unit = { connectFlow(wn.getMacAddress()) }
  val refresh: () -> Unit = { updateFlow(BLECarDiffuserScreenState.Initial) }
  var statusByEffect by remember { mutableStateOf(DiffuserStatusType.INITIAL) }
  // Reconnects on resume when Bluetooth was turned back on while the app was in the background
  DisposableEffect(lifecycle) {
    // diffuserInfo is a delegated State read inside the lambda, so each event sees the screen
    // state current at that moment, not the one from when the observer was registered.
    val observer = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
      val bleError: BLEConnectivityErrorState? =
        if (diffuserInfo is BLECarDiffuserScreenState.BLEError) {
          (diffuserInfo as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
        } else {
          null
        }
      // All three must hold: the lifecycle is resuming, the shown error is
      // BLUETOOTH_DISABLED_ERROR, and the permission check now reports NONE.
      if (event == Lifecycle.Event.ON_RESUME &&
        bleError == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
          checkBLEPermissions(context) == BLEConnectivityErrorState.NONE
      ) {
        connectFlow(wn.getMacAddress())
      }
    }
    lifecycle.lifecycle.addObserver(observer)
    onDispose { lifecycle.lifecycle.removeObserver(observer) }
  }
  // On first composition while online, INITIAL becomes HIDE_STATUS and no banner appears. Going
  // offline shows SHOW_OFFLINE_STATUS. Coming back online shows SHOW_ONLINE_STATUS for 3000 ms,
  // then hides it. A further change within those 3 s restarts the effect and cancels the pending
  // delay.
  LaunchedEffect(isOnlineState) {
    if (!isOnlineState) {
      statusByEffect = DiffuserStatusType.SHOW_OFFLINE_STATUS
    } else if (statusByEffect == DiffuserStatusType.INITIAL) {
      statusByEffect = DiffuserStatusType.HIDE_STATUS
    } else {
      statusByEffect = DiffuserStatusType.SHOW_ONLINE_STATUS
      delay(3000L)
      statusByEffect = DiffuserStatusType.HIDE_STATUS
    }
  }
  // Only two connectivity states change the screen. Connected.Default clears the time-out count
  // and resets the screen to Initial, and Error is wrapped as a BLEError screen state. All other
  // states leave the screen state as it is.
  LaunchedEffect(info) {
    when (info) {
      is BLEDeviceConnectivityState.Connected.Default -> {
        errors.intValue = 0
        updateFlow(BLECarDiffuserScreenState.Initial)
      }
      is BLEDeviceConnectivityState.Error -> {
        updateFlow(
          BLECarDiffuserScreenState.BLEError(
            (info as BLEDeviceConnectivityState.Error).errorState
          )
        )
      }
      is BLEDeviceConnectivityState.Unknown -> Unit
      else -> Unit
    }
  }
  // Runs when diffuserInfo changes to a value that is not equal to the previous one. Re-emitting
  // an equal time-out state therefore does not add to the count.
  LaunchedEffect(diffuserInfo) {
    if (diffuserInfo is BLECarDiffuserScreenState.BLEError &&
      (diffuserInfo as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState ==
        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
    ) {
      // Example: three time-outs in a row take the count 1, 2, 3. At 3 the check errors.value > 2
      // below switches the dialog to the restart option.
      errors.intValue = errors.value + 1
    }
  }
  // A system back press shows the exit dialog instead of leaving the screen.
  BackHandler { wn.setExitDialogVisible(true) }
  DiffuserNeedsUpdateCarMainContent(
    sheetState = sheetState,
    onLearnMore = open,
    onCloseClick = { close() },
    statusType = statusByEffect,
    onBack = { wn.setExitDialogVisible(true) },
    alertData = data,
    onContinueClick = {
      val permissionState = checkBLEPermissions(context)
      if (permissionState == BLEConnectivityErrorState.NONE) {
        // Permissions are checked before anything else. A connected device continues the flow, and
        // a disconnected one starts a reconnect, so the user must press Continue again once
        // connected.
        if (wn.isDeviceConnected()) {
          onContinueButtonClicked()
        } else {
          connectFlow(wn.getMacAddress())
        }
      } else {
        // A missing permission is shown as a BLEError screen state, so it is reported through the
        // same error dialog as connection failures.
        updateFlow(BLECarDiffuserScreenState.BLEError(permissionState))
      }
    },
    onSkipClick = { onSkipForNowClicked() },
    isOnline = isOnlineState
  )
  // Progress and BLEError exclude each other, so at most one of the placeholder and the error
  // dialog is composed.
  if (diffuserInfo is BLECarDiffuserScreenState.Progress) {
    ProgressPlaceholder(modifier = Modifier.fillMaxWidth())
  } else if (diffuserInfo is BLECarDiffuserScreenState.BLEError) {
    // After more than two time-outs only restarting the setup is offered
    val errorConfig =
      if (errors.value > 2) {
        // Restart configuration: its only button leaves car onboarding.
        ConnectivityErrorConfig(
          ConnectivityErrorAction.RESTART_SETUP,
          DialogButtonsData(
            primaryButton =
              PrimaryButtonData(buttonDetails = ButtonDetails(onClick = onExitCarOnboarding))
          )
        )
      } else {
        // Reconnect configuration: the primary button first resets the screen state to Initial,
        // which removes this dialog, then connects. The secondary button leaves onboarding.
        ConnectivityErrorConfig(
          ConnectivityErrorAction.RECONNECT,
          DialogButtonsData(
            primaryButton =
              PrimaryButtonData(
                buttonDetails =
                  ButtonDetails(
                    onClick = {
                      updateFlow(BLECarDiffuserScreenState.Initial)
                      connectFlow(wn.getMacAddress())
                    }
                  )
              ),
            secondaryButton = ButtonDetails(onClick = onExitCarOnboarding)
          )
        )
      }
    // refresh resets the screen state to Initial, and connect is supplied for two of the dialog's
    // callback parameters.
    CarDiffuserConnectivityErrorDialog(
      (diffuserInfo as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState,
      refresh,
      connect,
      connect,
      errorConfig
    )
  }
  // Composed on every pass. The back handler and onBack only call setExitDialogVisible(true) on
  // the view model.
  ExitCarOnboardingDialog(onExitCarOnboarding = onExitCarOnboarding)
}

/**
 * Stateless layout. The sheet explains the update and its OK button calls onCloseClick. The body
 * stacks the network status bar with the onboarding info screen inside a Box.
 */
@Composable
private fun DiffuserNeedsUpdateCarMainContent(
  sheetState: BottomSheetVisibilityState,
  onLearnMore: () -> Unit,
  onCloseClick: () -> Unit,
  statusType: DiffuserStatusType,
  onBack: () -> Unit,
  alertData: DiffuserUpdateCarData,
  onContinueClick: () -> Unit,
  onSkipClick: () -> Unit,
  isOnline: Boolean
) {
  ModalBottomSheetLayout(
    sheetContent = {
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
        TitleDescriptionText(
          modifier =
            Modifier.padding(horizontal = AppTheme.dimens.contentPadding)
              .padding(top = AppTheme.dimens.contentPadding),
          title = stringResource(BaseR.string.diffuser_software_update_title),
          description = stringResource(BaseR.string.diffuser_software_update_body),
          textAlign = TextAlign.Center
        )
        val okayContentDescription = stringResource(R.string.cd_global_btn_okay)
        PrimaryButton(
          onClick = { onCloseClick() },
          modifier =
            Modifier.padding(vertical = AppTheme.dimens.buttonVerticalPadding).semantics {
              contentDescription = okayContentDescription
            }
        ) {
          Text(text = stringResource(BaseR.string.global_okay))
        }
      }
    },
    sheetState = sheetState
  ) {
    Box {
      StatusBarState(status = statusType)
      // The Continue button's details take isOnline as their last argument, so the button's state
      // follows the network state computed by the caller.
      OnboardingInfoScreen(
        onBack = onBack,
        title = stringResource(BaseR.string.diffuser_update_notification_title),
        description = stringResource(alertData.getNotificationDescription()),
        image = { alertData.getImage()() },
        primaryButton =
          PrimaryButtonData(
            buttonDetails =
              ButtonDetails(
                stringResource(BaseR.string.global_continue),
                onContinueClick,
                stringResource(R.string.cd_global_btn_continue),
                isOnline
              )
          ),
        tertiaryButton = alertData.getSkipButton(onSkipClick),
        secondaryButton =
          ButtonDetails(
            stringResource(BaseR.string.global_learn_more),
            onLearnMore,
            stringResource(R.string.cd_global_learn_more_button)
          ),
        imageFractions = ImageFractions(0.14f, 0.55f, 0.15f, 0.15f)
      )
    }
  }
}

/**
 * Public entry point. It forwards the three navigation callbacks unchanged to the private content
 * composable.
 */
@Composable
fun DiffuserNeedsUpdateCarScreen(
  onExitCarOnboarding: () -> Unit,
  onContinueButtonClicked: () -> Unit,
  onSkipForNowClicked: () -> Unit
) {
  DiffuserNeedsUpdateCarContent(
    onExitCarOnboarding = onExitCarOnboarding,
    onContinueButtonClicked = onContinueButtonClicked,
    onSkipForNowClicked = onSkipForNowClicked
  )
}
