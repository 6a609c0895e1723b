/*
 * Shows a safety notice before a car diffuser finishes onboarding, and routes Bluetooth,
 * onboarding and network failures to sheets or dialogs. CarDiffuserSafetyMessageScreen collects
 * the DiffuserSafetyViewModel's flows, reconnects on resume and on a Bluetooth state broadcast,
 * and calls startOnboardCarDiffuser when the user agrees. It then navigates away once the UI state
 * becomes OnboardingComplete. The screen picks between a reconnecting view and
 * CarDiffuserSafetyMessageContent, and lays error sheets and dialogs on top. The retry counters
 * from the view model decide whether retrying is still offered. CarDiffuserSafetyMessageContent is
 * stateless: it derives its button loading and enabled flags only from the states passed in.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.contentDescription
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.common.CarDiffuserConnectivityErrorSheetScreen
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyUiState
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.DiffuserSafetyViewModel
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh.sheets.UnexpectedErrorLeaveSetupSheet
import com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh.sheets.UnexpectedErrorWithRetrySheet
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorDialogType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import com.daldevio.designsystem.utility.onboardingTopBarModifier

import kotlinx.coroutines.launch

import com.daldevio.base.R
import unnamed.BottomTextAndInfoComponent
import unnamed.ReconnectingToDiffuserScreen

/**
 * The navigation callbacks are the only way out of this screen. The view model owns all connection
 * and onboarding state, and this composable only reads its flows and calls its methods.
 */
@Composable
fun CarDiffuserSafetyMessageScreen(
    onCloseClicked: () -> Unit,
    onExitCarOnboarding: () -> Unit,
    onBackClick: () -> Unit,
    onOnBoardingSuccess: () -> Unit,
    diffuserSafetyMessageViewModel: DiffuserSafetyViewModel
) {
    val carOnboardingFlowData = CarSetupFlowLocal.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val diffuserSafetyMessageUiState by diffuserSafetyMessageViewModel.diffuserSafetyUiState.collectAsStateWithLifecycle()
    val carDiffuserScreenState by diffuserSafetyMessageViewModel.carDiffuserScreenState.collectAsStateWithLifecycle()
    val deviceCurrentConnectivityState by diffuserSafetyMessageViewModel.diffuserConnectionState.collectAsStateWithLifecycle()
    // The view model methods are wrapped in rememberUpdatedState so lambdas made in earlier
    // compositions, such as the lifecycle observer, call the latest reference rather than a
    // captured one.
    val connectToDiffuser by rememberUpdatedState(diffuserSafetyMessageViewModel::connect)
    val diffuserDetailsData by diffuserSafetyMessageViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    val startOnboardCarDiffuser by rememberUpdatedState(diffuserSafetyMessageViewModel::startOnboardCarDiffuser)
    val updateOnBoardingScreenState by rememberUpdatedState(diffuserSafetyMessageViewModel::updateGenericScreenState)
    val retryFinishOnboardingOrReconnect by rememberUpdatedState(
        diffuserSafetyMessageViewModel::retryFinishOnboardingOrReconnect
    )
    // Both counters are compared with 2 further down. A value of 3 or more drops the retry path,
    // leaving only the exit path in the matching sheet or dialog.
    val onboardErrorCount by diffuserSafetyMessageViewModel.onboardRetryAttemptCount.collectAsStateWithLifecycle()
    val bleConnectionAttemptCount by diffuserSafetyMessageViewModel.bleConnectionAttemptCount.collectAsStateWithLifecycle()
    val rememberCoroutineScope = rememberCoroutineScope()
    // The sheet starts Hidden and is opened only by showBottomSheet from the error effect below.
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden, true, false
    )
    // hide and show are suspending, so they are launched on the composition's scope; the caller
    // does not wait for the animation to finish.
    val hideBottomSheet: () -> Unit = {
        rememberCoroutineScope.launch { bottomSheetState.hide() }
    }
    val showBottomSheet: () -> Unit = {
        rememberCoroutineScope.launch { bottomSheetState.show() }
    }
    // Used by the connectivity error sheet, so a visible onboarding error sheet is closed before a
    // new connection attempt starts for the stored MAC address.
    val reconnectToDiffuser: () -> Unit = {
        if (bottomSheetState.isVisible()) {
            hideBottomSheet()
        }
        connectToDiffuser(diffuserSafetyMessageViewModel.diffuserMACAddress)
    }
    val noOp: () -> Unit = {}
    // The cast throws ClassCastException if the mapper returns any DiffuserSetupVersion other than
    // CarDiffuserSetup for this flow's diffuser type. The same screen object is reused for the
    // screen log and for the ContinueTapped event.
    val legalAcknowledgmentScreen = CarOnboarding.LegalAcknowledgmentScreen(
        CarSetupFlowMapper.map(carOnboardingFlowData),
        DiffuserAnalyticsMapper.map(carOnboardingFlowData.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
    )
    AnalyticsScreenLog(legalAcknowledgmentScreen, lifecycleOwner)
    // Going back is blocked while onboarding is in progress
    val onBackPressed: () -> Unit = {
        if (diffuserSafetyMessageUiState !is DiffuserSafetyUiState.Progress) {
            onBackClick()
        }
    }
    // The system back gesture goes through the same guard as the top bar back icon, so both are
    // ignored during Progress.
    BackHandler { onBackPressed() }
    // Keyed on lifecycleOwner, so the observer is added once per owner and removed in onDispose.
    // Because a newly added observer is brought up to the current lifecycle state, it also gets
    // ON_RESUME right away when the screen is already resumed.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _, event ->
                val bleConnectivityErrorState =
                    if (diffuserSafetyMessageUiState is DiffuserSafetyUiState.BLEError) {
                        (diffuserSafetyMessageUiState as DiffuserSafetyUiState.BLEError).bleConnectivityErrorState
                    } else {
                        null
                    }
                // Each resume re-sends the flow data and restarts state observation before
                // deciding whether to connect.
                if (event == Lifecycle.Event.ON_RESUME) {
                    diffuserSafetyMessageViewModel.setCurrentCarSetupFlow(carOnboardingFlowData)
                    diffuserSafetyMessageViewModel.observeStates()
                    // A connection is tried only when BLE permissions check out. It also needs the
                    // device to be disconnected or the last error to be Bluetooth disabled.
                    // Example: the user turns Bluetooth back on in settings and returns, the state
                    // is BLEError(BLUETOOTH_DISABLED_ERROR), so connect runs even if the view
                    // model still reports a connection.
                    if ((!diffuserSafetyMessageViewModel.isConnectedToBLEDevice() ||
                            bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) &&
                        context.checkBLEPermissions() == BLEConnectivityErrorState.NONE
                    ) {
                        connectToDiffuser(diffuserSafetyMessageViewModel.diffuserMACAddress)
                    }
                }
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // If the extra is missing, Int.MIN_VALUE is used, which never matches, so only the real
    // turning-off broadcast produces the Bluetooth-disabled error state.
    BroadCastReceiver("android.bluetooth.adapter.action.STATE_CHANGED") { intent ->
        val adapterState = intent?.getIntExtra("android.bluetooth.adapter.extra.STATE", Int.MIN_VALUE)
        // 13 is the adapter's "turning off" state
        if (adapterState == 13) {
            updateOnBoardingScreenState(
                BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR)
            )
        }
    }
    // The hardware value is read from diffuserDetailsData at click time, not at composition time,
    // so the latest details are sent to the onboarding request.
    val onAgreeAndContinueClick: () -> Unit = {
        diffuserSafetyMessageViewModel.logEvent(ContinueTapped(legalAcknowledgmentScreen))
        val hw = diffuserDetailsData.hw
        startOnboardCarDiffuser(hw, carOnboardingFlowData.diffuserType)
    }
    // Keyed on the UI state, so the success callback runs once for each change into
    // OnboardingComplete and not again on recomposition.
    LaunchedEffect(diffuserSafetyMessageUiState) {
        if (diffuserSafetyMessageUiState is DiffuserSafetyUiState.OnboardingComplete) {
            onOnBoardingSuccess()
        }
    }
    // This effect re-runs only when carDiffuserScreenState changes. The UI state is read at that
    // moment, so an Error in either state opens the sheet.
    LaunchedEffect(carDiffuserScreenState) {
        if (diffuserSafetyMessageUiState is DiffuserSafetyUiState.Error ||
            carDiffuserScreenState is BLECarDiffuserScreenState.Error
        ) {
            showBottomSheet()
        }
    }
    val diffuserSafetyMessageCarData = DiffuserSetupCompleteCarData.DiffuserSafetyMessageCarData(
        carOnboardingFlowData.diffuserType
    )
    // isDeviceOnline is recreated whenever the network state changes and is true only for Online;
    // any other state disables Continue.
    val networkConnectionState by observerNetworkConnectivityState()
    val isDeviceOnline by remember(networkConnectionState) {
        derivedStateOf { networkConnectionState == NetworkConnectionState.Online }
    }
    // The Scaffold content gets insets covering both the keyboard and the safe drawing area, while
    // the Scaffold itself is padded for the keyboard.
    val union = WindowInsets.ime.union(WindowInsets.safeDrawing)
    val imeInsets = WindowInsets.ime
    val puraTheme = PuraTheme.colors.background
    // The error sheet wraps the whole content, so dialogs and the reconnecting view are drawn
    // inside the sheet layout's content slot.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(imeInsets),
        bottomBar = {},
        containerColor = puraTheme,
        contentWindowInsets = union,
        content = { paddingValues ->
            SystemBarsAppearance(false)
            ModalBottomSheetLayout(
                sheetContent = {
                    if (onboardErrorCount > 2) {
                        // Reached once the onboarding retry count is above 2, for example on the
                        // third failure; the only action hides the sheet and leaves onboarding.
                        UnexpectedErrorLeaveSetupSheet {
                            hideBottomSheet()
                            onExitCarOnboarding()
                        }
                    } else {
                        // The first lambda is the retry: observation is restarted before
                        // retryFinishOnboardingOrReconnect, so the retry's state updates are
                        // collected. The second lambda exits.
                        UnexpectedErrorWithRetrySheet(
                            {
                                hideBottomSheet()
                                diffuserSafetyMessageViewModel.observeStates()
                                retryFinishOnboardingOrReconnect()
                            },
                            {
                                hideBottomSheet()
                                onExitCarOnboarding()
                            }
                        )
                    }
                },
                sheetState = bottomSheetState,
                sheetGesturesEnabled = false,
                content = {
                    if (carDiffuserScreenState is BLECarDiffuserScreenState.Progress &&
                        !diffuserSafetyMessageViewModel.isConnectedToBLEDevice() &&
                        (deviceCurrentConnectivityState is BLEDeviceConnectivityState.Discovered ||
                            deviceCurrentConnectivityState is BLEDeviceConnectivityState.Connecting)
                    ) {
                        // Shown only while the screen state is Progress, the view model reports no
                        // connection, and the device is Discovered or Connecting; otherwise the
                        // safety content stays visible.
                        ReconnectingToDiffuserScreen(onCloseClicked)
                    } else {
                        CarDiffuserSafetyMessageContent(
                            onAgreeAndContinueClick,
                            onBackPressed,
                            diffuserSafetyMessageUiState,
                            deviceCurrentConnectivityState,
                            diffuserSafetyMessageCarData,
                            paddingValues,
                            isDeviceOnline
                        )
                    }
                    if (diffuserSafetyMessageUiState is DiffuserSafetyUiState.BLEError) {
                        // After repeated failed connection attempts only restarting the setup is offered
                        val alertDialogDetails = if (bleConnectionAttemptCount > 2) {
                            // With three or more connection attempts, the dialog's single primary
                            // button exits car onboarding.
                            BLEConnectivityErrorAlertDialogDetails(
                                BLEConnectivityErrorDialogType.RESTART_SETUP,
                                AlertDialogDetails(
                                    primaryButtonDetails = PrimaryButtonDetails(
                                        buttonDetails = ButtonDetails(action = onExitCarOnboarding)
                                    )
                                )
                            )
                        } else {
                            // Below that limit the primary button retries. If the onboarding
                            // request already succeeded, only finishing is retried; otherwise a
                            // full reconnect to the stored MAC address is started. The secondary
                            // button exits.
                            BLEConnectivityErrorAlertDialogDetails(
                                BLEConnectivityErrorDialogType.RECONNECT,
                                AlertDialogDetails(
                                    primaryButtonDetails = PrimaryButtonDetails(
                                        buttonDetails = ButtonDetails(
                                            action = {
                                                if (diffuserSafetyMessageViewModel.wasOnboardingRequestAlreadySuccessful()) {
                                                    retryFinishOnboardingOrReconnect()
                                                } else {
                                                    connectToDiffuser(diffuserSafetyMessageViewModel.diffuserMACAddress)
                                                }
                                            }
                                        )
                                    ),
                                    secondaryButtonDetails = ButtonDetails(action = onExitCarOnboarding)
                                )
                            )
                        }
                        // The error type comes from the BLEError state. The dialog details chosen
                        // above depend on bleConnectionAttemptCount.
                        CarDiffuserConnectivityErrorSheetScreen(
                            (diffuserSafetyMessageUiState as DiffuserSafetyUiState.BLEError).bleConnectivityErrorState,
                            noOp,
                            reconnectToDiffuser,
                            reconnectToDiffuser,
                            alertDialogDetails
                        )
                    }
                }
            )
        }
    )
}

/**
 * Keeps no state of its own: every flag is derived from its parameters. That lets the preview
 * below render it without a view model.
 */
@Composable
private fun CarDiffuserSafetyMessageContent(
    onAgreeAndContinueClick: () -> Unit,
    onBackClick: () -> Unit,
    diffuserSafetyUiState: DiffuserSafetyUiState,
    bleDeviceConnectivityState: BLEDeviceConnectivityState,
    diffuserSafetyMessageCarData: DiffuserSetupCompleteCarData.DiffuserSafetyMessageCarData,
    contentPadding: PaddingValues,
    isDeviceOnline: Boolean = true
) {
    // Loading shows only when the diffuser is Connected and onboarding is in Progress or
    // OnboardingComplete. Example: Connected with Progress gives true, but Discovered with
    // Progress gives false.
    val isLoading by remember(diffuserSafetyUiState, bleDeviceConnectivityState) {
        derivedStateOf {
            bleDeviceConnectivityState is BLEDeviceConnectivityState.Connected &&
                (diffuserSafetyUiState is DiffuserSafetyUiState.Progress ||
                    diffuserSafetyUiState is DiffuserSafetyUiState.OnboardingComplete)
        }
    }
    // Continue is disabled during Progress or while offline. Example: state Error with network
    // Online gives true.
    val isContinueEnabled by remember(diffuserSafetyUiState, isDeviceOnline) {
        derivedStateOf { diffuserSafetyUiState !is DiffuserSafetyUiState.Progress && isDeviceOnline }
    }
    // The background image is cropped to fill the whole screen, and the content description is set
    // on the Box rather than on the image.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .contentDescription(stringResource(R.string.cd_car_safety_message_image))
            .paint(
                painterResource(diffuserSafetyMessageCarData.screenBgImage),
                contentScale = ContentScale.Crop
            )
    ) {
        // The padding from the Scaffold keeps the top bar and buttons clear of system bars and the
        // keyboard.
        Column(modifier = Modifier.padding(contentPadding)) {
            TopNavigationBar(
                modifier = Modifier.onboardingTopBarModifier(),
                onBackClick = onBackClick,
                iconsTintColor = colorResource(R.color.white)
            )
            // The weighted spacer takes all free height, pushing the warning icon and text block
            // to the bottom of the screen.
            Spacer(Modifier.weight(1f))
            Column(modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
                Column(
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.confirm_icon_size))
                        .clip(CircleShape)
                        .background(colorResource(R.color.system_call_out)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_warning_outlined_thicker),
                        contentDescription = stringResource(R.string.cd_global_icon_suffix),
                        modifier = Modifier
                            .padding(bottom = PuraTheme.globalDimens.paddingXxsmall)
                            .size(dimensionResource(R.dimen.space_32))
                    )
                }
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
            }
            // Read here because LocalUriHandler is a composition local and cannot be accessed
            // inside the click lambda.
            val uriHandler = LocalUriHandler.current
            // Learn more is disabled whenever the primary button is loading. The agree button's
            // enabled flag comes from isContinueEnabled.
            BottomTextAndInfoComponent(
                title = stringResource(R.string.car_safety_message_title),
                text = stringResource(R.string.car_safety_message_description),
                textColor = colorResource(R.color.white),
                btnDetails = PrimaryButtonDetails(
                    isLoading,
                    true,
                    buttonDetails = ButtonDetails(
                        stringResource(R.string.car_pro_agree_continue_btn_label),
                        onAgreeAndContinueClick,
                        stringResource(R.string.cd_car_agree_continue_button),
                        isContinueEnabled
                    )
                ),
                secondaryBtnDetails = ButtonDetails(
                    stringResource(R.string.global_learn_more),
                    {
                        // The help article URL is read from the remote feature flag object when
                        // the button is clicked.
                        uriHandler.openUri(
                            FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.safetyAndUse
                        )
                    },
                    stringResource(R.string.cd_global_learn_more_button),
                    !isLoading
                ),
                isDarkBackground = true
            )
        }
    }
}

@Preview
@Composable
private fun CarDiffuserSafetyMessageContentPreview() {
    // The preview uses Progress with a discovered diffuser (a connected state needs a live GATT),
    // so it shows the loading button with Continue disabled.
    PuraTheme {
        // isDeviceOnline is left at its default of true, so the Progress state alone decides
        // whether Continue is enabled. The first DiffuserModel entry supplies the background
        // image.
        CarDiffuserSafetyMessageContent(
            onAgreeAndContinueClick = {},
            onBackClick = {},
            diffuserSafetyUiState = DiffuserSafetyUiState.Progress,
            bleDeviceConnectivityState = BLEDeviceConnectivityState.Discovered,
            diffuserSafetyMessageCarData = DiffuserSetupCompleteCarData.DiffuserSafetyMessageCarData(
                DiffuserModel.entries.first()
            ),
            contentPadding = PaddingValues()
        )
    }
}
