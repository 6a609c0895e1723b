/*
 * Runs the screen shown while a device joins a wifi network. ConnectingToWifiScreen collects the
 * view model's state and registers a lifecycle observer through a DisposableEffect. On ON_CREATE
 * that observer sends a start command carrying a ConnectingToWifiRequest to ServiceLauncher, and
 * disposal sends a stop command. ConnectWifiContent crossfades between a breathing "connecting"
 * layout and a "connected" layout, picked per diffuser model. While the state is an Error, one of
 * three two-button dialogs is shown according to its errorType; each button logs an analytics
 * event before calling the caller's callback, and "try again" resets the view model and sends a
 * restart command for the failed step.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserConfigurationConnectionIssueScreenEvent
import com.daldevio.base.analytics.DiffuserConfigurationNetworkConnectionIssueScreenEvent
import com.daldevio.base.analytics.DiffuserConfigurationScreenEvent
import com.daldevio.base.analytics.DiffuserConfigurationWrongNetworkPasswordScreenEvent
import com.daldevio.base.analytics.DiffuserSetupScreenEvent
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.utility.UserManager
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.isChangeWifi
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import com.daldevio.homeonboarding.homesetup.api.ServiceCommand
import com.daldevio.homeonboarding.homesetup.api.ServiceLauncher

/**
 * Unchecked cast of the holder's current value. It throws if the value is null or not a Boolean,
 * so callers must pass a State<Boolean> such as isChangeWifiState.
 */
fun readBoolean(state: State<*>): Boolean {
    return state.value as Boolean
}

/**
 * Reads the change-wifi flag from the State at click time, so the remembered click lambda sees the
 * newest value without being recreated. The view model's MAC address is passed alongside it.
 */
fun continueButtonClicked(onContinueButtonClicked: (String, Boolean) -> Unit, vm: ConnectingToWifiViewModel, state: State<*>) {
    onContinueButtonClicked(vm.getMacAddress(), readBoolean(state))
}

/**
 * Looks up the label through the current Context so the tap event records the same text the dialog
 * button shows. The tap is logged before the navigation callback runs.
 */
fun onWrongPasswordReenterClicked(vm: ConnectingToWifiViewModel, event: DefaultScreenViewedEvent, onReenterPassword: () -> Unit, state: State<*>) {
    val buttonText: String = readContext(state).getString(R.string.wrong_network_password_reenter_password)
    vm.logAnalyticsEvent(DefaultButtonTappedEvent(event, buttonText))
    onReenterPassword()
}

/**
 * Logs the select-different-network tap against the wrong-password screen event, then navigates.
 */
fun onWrongPasswordSelectNetwork(vm: ConnectingToWifiViewModel, event: DefaultScreenViewedEvent, onSelectDifferentNetwork: () -> Unit, state: State<*>) {
    val buttonText: String = readContext(state).getString(R.string.connecting_to_wifi_select_different_network)
    vm.logAnalyticsEvent(DefaultButtonTappedEvent(event, buttonText))
    onSelectDifferentNetwork()
}

/**
 * In ConnectingToWifiScreen, onTryAgain resets the view model and restarts the step stored in this
 * error. So the tap is logged first, then the retry begins.
 */
fun onConnectionIssueTryAgain(vm: ConnectingToWifiViewModel, event: DefaultScreenViewedEvent, onTryAgain: (ConnectingToWifiUiState.Error) -> Unit, error: ConnectingToWifiUiState.Error) {
    vm.logAnalyticsEvent(TryAgainTapped(event))
    onTryAgain(error)
}

/**
 * Same steps as onWrongPasswordSelectNetwork, but event is the diffuser-connection-issue screen
 * event.
 */
fun onConnectionIssueSelectNetwork(vm: ConnectingToWifiViewModel, event: DefaultScreenViewedEvent, onSelectDifferentNetwork: () -> Unit, state: State<*>) {
    val buttonText: String = readContext(state).getString(R.string.connecting_to_wifi_select_different_network)
    vm.logAnalyticsEvent(DefaultButtonTappedEvent(event, buttonText))
    onSelectDifferentNetwork()
}

/**
 * Same as onConnectionIssueTryAgain, with event being the network-issue screen event.
 */
fun onNetworkIssueTryAgain(vm: ConnectingToWifiViewModel, event: DefaultScreenViewedEvent, onTryAgain: (ConnectingToWifiUiState.Error) -> Unit, error: ConnectingToWifiUiState.Error) {
    vm.logAnalyticsEvent(TryAgainTapped(event))
    onTryAgain(error)
}

/**
 * Logs the select-network tap with its label under the network-issue screen event, then navigates.
 */
fun onNetworkIssueSelectNetwork(vm: ConnectingToWifiViewModel, event: DefaultScreenViewedEvent, onSelectDifferentNetwork: () -> Unit, state: State<*>) {
    val buttonText: String = readContext(state).getString(R.string.connecting_to_wifi_select_different_network)
    vm.logAnalyticsEvent(DefaultButtonTappedEvent(event, buttonText))
    onSelectDifferentNetwork()
}

/**
 * Attaches an observer that forwards every lifecycle event to onLifecycleEvent. The returned
 * disposable keeps the owner, the observer and the context State so that disposal can stop the
 * service and detach the observer.
 */
fun observeLifecycleOnCreate(
    lifecycleOwner: LifecycleOwner,
    vm: ConnectingToWifiViewModel,
    diffuserModel: DiffuserModel,
    intent: Intent,
    contextState: State<*>,
    isChangeWifiState: State<*>,
    scope: DisposableEffectScope
): LifecycleObserverDisposable {
    val observer: LifecycleEventObserver = LifecycleEventObserver { owner: LifecycleOwner, event: Lifecycle.Event ->
        onLifecycleEvent(vm, diffuserModel, intent, contextState, isChangeWifiState, owner, event)
    }
    // addObserver brings a new observer up to the owner's current state by delivering the missed
    // events. So ON_CREATE still arrives when the owner is already started or resumed.
    lifecycleOwner.lifecycle.addObserver(observer)
    return LifecycleObserverDisposable(lifecycleOwner, observer, contextState)
}

// Starts the wifi configuration once the screen's lifecycle is created.
fun onLifecycleEvent(vm: ConnectingToWifiViewModel, diffuserModel: DiffuserModel, intent: Intent, contextState: State<*>, isChangeWifiState: State<*>, owner: LifecycleOwner, event: Lifecycle.Event) {
    // All other events are ignored, so a registered observer sends the start command once; a new
    // registration after the effect restarts sends it again.
    if (event == Lifecycle.Event.ON_CREATE) {
        val header: String = readContext(contextState).getString(R.string.connecting_to_wifi_connecting_header)
        val userIdOrError: String = UserManager.getUserIdOrError()
        val setupContext: DiffuserSetupContext =
            DiffuserSetupContext(vm.getMacAddress(), vm.getFwVersion(), vm.getHwVersion(), vm.getBleMacAddress(), diffuserModel)
        val wifiAccessPoint: WifiAccessPoint = vm.getWifiAccessPoint()
        // The same connecting header fills all three slots of the Triple.
        val texts: Triple<String, String, String> = Triple(header, header, header)
        // Read from the State when the event arrives, so the latest change-wifi value goes into
        // the request.
        val isChangeWifi: Boolean = readBoolean(isChangeWifiState)
        val request: ConnectingToWifiRequest =
            ConnectingToWifiRequest(userIdOrError, setupContext, wifiAccessPoint, isChangeWifi, intent, texts)
        // The Context comes from a rememberUpdatedState holder, so this is the Context of the most
        // recent composition.
        ServiceLauncher.sendCommand(readContext(contextState), ServiceCommand.StartCommand(request))
    }
}

/**
 * The view model is reset before the service is asked to restart from the step recorded in the
 * error's configStepEnum.
 */
fun onErrorDialogDismissed(vm: ConnectingToWifiViewModel, state: State<*>, uiStateAsError: ConnectingToWifiUiState.Error) {
    vm.resetState()
    ServiceLauncher.sendCommand(readContext(state), ServiceCommand.RestartCommand(uiStateAsError.configStepEnum))
}

/**
 * Logs its own screen-viewed event for the current setup flow, then shows a two-button dialog. The
 * remembered dismiss callback does nothing, so a dismiss request changes no state and only the two
 * buttons act.
 */
@Composable
fun DiffuserConnectionIssueDialog(onTryAgainClick: () -> Unit, onSelectDifferentNetworkClick: () -> Unit) {
    // Read on each composition, so the analytics flow and setup version follow the holder's
    // current value.
    val setupFlow: SetupFlow = HomeSetupStateHolder.getState().current
    AnalyticsScreenLog(
        DiffuserConfigurationConnectionIssueScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion()),
        LocalLifecycleOwner.current
    )
    val header: String = stringResource(R.string.diffuser_connection_issue_header)
    val body: String = stringResource(R.string.diffuser_connection_issue_body)
    val dialogDefault: Int = FontWeightDefaults.dialogDefault()
    val tryAgainButton: ButtonConfig = ButtonConfig(stringResource(com.daldevio.base.R.string.global_try_again), onTryAgainClick)
    val selectNetworkButton: ButtonConfig =
        ButtonConfig(stringResource(R.string.connecting_to_wifi_select_different_network), onSelectDifferentNetworkClick)
    val onDismiss: () -> Unit = remember { { doNothingForConnectionIssue() } }
    DialogComponents.TwoButtonDialog(header, body, tryAgainButton, selectNetworkButton, onDismiss, dialogDefault)
}

fun doNothingForConnectionIssue() {}

/**
 * Same layout as DiffuserConnectionIssueDialog, with the network-issue event and texts.
 */
@Composable
fun NetworkConnectionIssueDialog(onTryAgainClick: () -> Unit, onSelectDifferentNetworkClick: () -> Unit) {
    val setupFlow: SetupFlow = HomeSetupStateHolder.getState().current
    AnalyticsScreenLog(
        DiffuserConfigurationNetworkConnectionIssueScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion()),
        LocalLifecycleOwner.current
    )
    val header: String = stringResource(R.string.network_connection_issue_header)
    val body: String = stringResource(R.string.network_connection_issue_body)
    val dialogDefault: Int = FontWeightDefaults.dialogDefault()
    val tryAgainButton: ButtonConfig = ButtonConfig(stringResource(com.daldevio.base.R.string.global_try_again), onTryAgainClick)
    val selectNetworkButton: ButtonConfig =
        ButtonConfig(stringResource(R.string.connecting_to_wifi_select_different_network), onSelectDifferentNetworkClick)
    val onDismiss: () -> Unit = remember { { doNothingForNetworkIssue() } }
    DialogComponents.TwoButtonDialog(header, body, tryAgainButton, selectNetworkButton, onDismiss, dialogDefault)
}

fun doNothingForNetworkIssue() {}

/**
 * Same two-button layout, but the first button re-enters the password instead of retrying.
 */
@Composable
fun WrongPasswordDialog(onReenterPasswordClick: () -> Unit, onSelectDifferentNetworkClick: () -> Unit) {
    val setupFlow: SetupFlow = HomeSetupStateHolder.getState().current
    AnalyticsScreenLog(
        DiffuserConfigurationWrongNetworkPasswordScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion()),
        LocalLifecycleOwner.current
    )
    val header: String = stringResource(R.string.wrong_network_password_header)
    val body: String = stringResource(R.string.wrong_network_password_body)
    val dialogDefault: Int = FontWeightDefaults.dialogDefault()
    val reenterButton: ButtonConfig = ButtonConfig(stringResource(R.string.wrong_network_password_reenter_password), onReenterPasswordClick)
    val selectNetworkButton: ButtonConfig =
        ButtonConfig(stringResource(R.string.connecting_to_wifi_select_different_network), onSelectDifferentNetworkClick)
    val onDismiss: () -> Unit = remember { { doNothingForWrongPassword() } }
    DialogComponents.TwoButtonDialog(header, body, reenterButton, selectNetworkButton, onDismiss, dialogDefault)
}

fun doNothingForWrongPassword() {}

/**
 * Reading the animated State here, inside the Crossfade content, subscribes that content, so it
 * recomposes on every animation frame.
 */
fun getAnimatedScale(state: State<*>): Float {
    return readFloatValue(state)
}

/**
 * Used by LifecycleObserverDisposable.dispose to get the Context for the stop command.
 */
fun getContextForRegister(state: State<*>): Context {
    return readContext(state)
}

/**
 * Builds the screen event that matches the error type; it becomes the parent of the button-tap
 * events. The when is an expression, so it must cover every ConnectionErrorType. For example,
 * NETWORK yields the network-connection-issue event.
 */
@Composable
fun analyticsScreenError(errorType: ConnectionErrorType): DefaultScreenViewedEvent {
    val setupFlow: SetupFlow = HomeSetupStateHolder.getState().current
    val event: DiffuserSetupScreenEvent = when (errorType) {
        ConnectionErrorType.WRONG_PASSWORD -> DiffuserConfigurationWrongNetworkPasswordScreenEvent(
            setupFlow.toAnalyticsFlow(),
            setupFlow.toSetupVersion()
        )

        ConnectionErrorType.DIFFUSER_CONNECTION -> DiffuserConfigurationConnectionIssueScreenEvent(
            setupFlow.toAnalyticsFlow(),
            setupFlow.toSetupVersion()
        )

        ConnectionErrorType.NETWORK -> DiffuserConfigurationNetworkConnectionIssueScreenEvent(
            setupFlow.toAnalyticsFlow(),
            setupFlow.toSetupVersion()
        )
    }
    return event
}

/**
 * Forwards unchanged and returns the disposable as the DisposableEffectResult that the effect
 * block must return.
 */
internal fun observeLifecycle(lifecycleOwner: LifecycleOwner, vm: ConnectingToWifiViewModel, diffuserModel: DiffuserModel, intent: Intent, contextState: State<*>, isChangeWifiState: State<*>, scope: DisposableEffectScope): DisposableEffectResult {
    return observeLifecycleOnCreate(
        lifecycleOwner,
        vm,
        diffuserModel,
        intent,
        contextState,
        isChangeWifiState,
        scope
    )
}

/**
 * Chooses the connecting or connected layout for the given model; only Dismissed counts as
 * connected.
 */
@Composable
fun ConnectWifiContent(
    uiState: ConnectingToWifiUiState,
    diffuserModel: DiffuserModel,
    isChangeWifi: Boolean,
    onContinueClick: () -> Unit
) {
    // The transition keeps running while this composable is in composition, including while the
    // connected layout is shown.
    val transition: InfiniteTransition = rememberInfiniteTransition("breathingAnimationScaleTransition")
    // The model tested in the ternary breathes between 0.85 and 1, and every other model between
    // 0.6 and 0.85. With Reverse, each 1200 ms leg goes up and then back down, so one full breath
    // takes 2400 ms.
    val breathingScale: State<Float> = transition.animateFloat(
        if (diffuserModel == DiffuserModel.PURA_4) 0.85f else 0.6f,
        if (diffuserModel == DiffuserModel.PURA_4) 1f else 0.85f,
        infiniteRepeatable(tween(durationMillis = 1200, easing = EasingHelper.easing()), RepeatMode.Reverse),
        "breathingAnimationScale"
    )
    // Crossfade switches whenever the target state changes, fading over 800 ms. Error states fall
    // into the connecting branch, so the connecting layout stays visible behind the error dialog
    // that ConnectingToWifiScreen adds.
    Crossfade(uiState, animationSpec = tween(800), label = "connectStateCrossfade") { targetUiState: ConnectingToWifiUiState ->
        if (targetUiState is ConnectingToWifiUiState.Dismissed) {
            val header: String = stringResource(R.string.connecting_to_wifi_connected_header)
            // The flag picks both the body text and the button label: done for the change-wifi
            // flow, continue for onboarding.
            val body: String = if (isChangeWifi) stringResource(R.string.connecting_to_wifi_connected_body_change_wifi) else stringResource(R.string.connecting_to_wifi_connected_body_onboarding)
            val buttonText: String = stringResource(if (isChangeWifi) com.daldevio.base.R.string.global_done else com.daldevio.base.R.string.global_continue)
            // Models without their own branch use the wall layout with its default front drawable;
            // one model passes a different front drawable.
            when (diffuserModel) {
                DiffuserModel.PURA_PLUS -> SuccessPlusContent(false, DrawableIds2.ic_wifi_success, false, header, body, ButtonConfig(buttonText, onContinueClick))
                DiffuserModel.PURA_MINI -> ConnectWiFiMiniContent(0.9f, DrawableIds2.ic_wifi_success, false, header, body, ButtonConfig(buttonText, onContinueClick))
                DiffuserModel.PURA_3 -> ConnectWiFiWallContent(1f, DrawableIds2.ic_wifi_success, false, header, body, ButtonConfig(buttonText, onContinueClick), R.drawable.ic_diffuser_front_v3)
                else -> ConnectWiFiWallContent(1f, DrawableIds2.ic_wifi_success, false, header, body, ButtonConfig(buttonText, onContinueClick))
            }
        } else {
            val header: String = stringResource(R.string.connecting_to_wifi_connecting_header)
            val body: String = stringResource(R.string.connecting_to_wifi_connecting_body)
            // While connecting, the button is null and the scale follows the breathing animation.
            // The first branch takes no scale value.
            when (diffuserModel) {
                DiffuserModel.PURA_PLUS -> SuccessPlusContent(true, DrawableIds2.ic_wifi_connecting_loop, true, header, body, null)
                DiffuserModel.PURA_MINI -> ConnectWiFiMiniContent(getAnimatedScale(breathingScale), DrawableIds2.ic_wifi_connecting_loop, true, header, body, null)
                DiffuserModel.PURA_3 -> ConnectWiFiWallContent(getAnimatedScale(breathingScale), DrawableIds2.ic_wifi_connecting_loop, true, header, body, null, R.drawable.ic_diffuser_front_v3)
                else -> ConnectWiFiWallContent(getAnimatedScale(breathingScale), DrawableIds2.ic_wifi_connecting_loop, true, header, body, null)
            }
        }
    }
}

/**
 * Unchecked cast; it throws if the State holds anything but a Float.
 */
fun readFloatValue(state: State<*>): Float {
    return state.value as Float
}

/**
 * Entry composable. The caller provides navigation callbacks, the view model and the Intent that
 * is forwarded into the start request.
 */
@Composable
internal fun ConnectingToWifiScreen(
    onContinueButtonClicked: (String, Boolean) -> Unit,
    onReenterPassword: () -> Unit,
    onSelectDifferentNetworkClick: () -> Unit,
    viewModel: ConnectingToWifiViewModel,
    notificationIntent: Intent,
) {
    // Collects only while the lifecycle is at least STARTED, so state updates emitted while
    // stopped are picked up on return.
    val uiState: State<ConnectingToWifiUiState> = viewModel.state.collectAsStateWithLifecycle()
    val diffuserModel: DiffuserModel = HomeSetupStateHolder.getState().current.deviceModel
    val setupFlow: SetupFlow = HomeSetupStateHolder.getState().current
    AnalyticsScreenLog(
        DiffuserConfigurationScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion()),
        LocalLifecycleOwner.current
    )
    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState returns the same State object on every recomposition and only updates
    // its value. As remember keys these never change, yet the lambdas that capture them still read
    // the newest Context and flag.
    val contextState: State<Context> = rememberUpdatedState(LocalContext.current)
    val isChangeWifiState: State<Boolean> = rememberUpdatedState(HomeSetupStateHolder.getState().current.isChangeWifi())
    // This block only builds the effect lambda. Whether the effect restarts depends on the
    // DisposableEffect key below, not on these remember keys.
    val lifecycleEffect: DisposableEffectScope.() -> DisposableEffectResult = remember<DisposableEffectScope.() -> DisposableEffectResult>(
        contextState,
        viewModel,
        diffuserModel,
        isChangeWifiState,
        notificationIntent,
        lifecycleOwner
    ) {
        {
            observeLifecycle(
                lifecycleOwner,
                viewModel,
                diffuserModel,
                notificationIntent,
                contextState,
                isChangeWifiState,
                this
            )
        }
    }
    // Restarts only when lifecycleOwner changes. A restart disposes the old registration (stop
    // command, observer removed) and adds a new observer, which receives ON_CREATE again and sends
    // a fresh start command.
    DisposableEffect(lifecycleOwner, lifecycleEffect)

    // Shared by both try-again buttons; the error is passed at click time, so one remembered
    // lambda serves any Error.
    val onTryAgain: (ConnectingToWifiUiState.Error) -> Unit = remember(viewModel, contextState) {
        { error: ConnectingToWifiUiState.Error ->
            onErrorDialogDismissed(
                viewModel,
                contextState,
                error
            )
        }
    }
    // Back presses are consumed without navigating away.
    val onBack: () -> Unit = remember { { doNothing() } }
    BackHandler(onBack = onBack)
    val modifier: Modifier = Modifier.fillMaxSize()
    Column(modifier = modifier) {
        val currentUiState: ConnectingToWifiUiState = readUiState(uiState)
        val isChangeWifi: Boolean = readBoolean(isChangeWifiState)
        // isChangeWifiState is the same object across recompositions, so this lambda survives flag
        // changes and still reads the current flag when clicked.
        val onContinueClick: () -> Unit = remember(
            viewModel,
            onContinueButtonClicked,
            isChangeWifiState
        ) {
            { continueButtonClicked(onContinueButtonClicked, viewModel, isChangeWifiState) }
        }
        ConnectWifiContent(currentUiState, diffuserModel, isChangeWifi, onContinueClick)
        // The dialogs are composed only while the state is an Error. Leaving Error removes the
        // dialog from composition.
        if (readUiState(uiState) is ConnectingToWifiUiState.Error) {
            val errorUiState: ConnectingToWifiUiState = readUiState(uiState)
            // The cast is guarded by the is-check above; both reads happen in the same
            // composition.
            val error: ConnectingToWifiUiState.Error = errorUiState as ConnectingToWifiUiState.Error
            // Built again on each composition and used as a remember key and as the parent event
            // for taps. The dialogs log their own viewed events separately.
            val event: DefaultScreenViewedEvent = analyticsScreenError(error.errorType)
            when (error.errorType) {
                ConnectionErrorType.WRONG_PASSWORD -> {
                    val onReenterPasswordClick: () -> Unit =
                        remember(viewModel, event, contextState, onReenterPassword) {
                            { onWrongPasswordReenterClicked(viewModel, event, onReenterPassword, contextState) }
                        }
                    val onSelectNetworkClick: () -> Unit =
                        remember(viewModel, event, contextState, onSelectDifferentNetworkClick) {
                            {
                                onWrongPasswordSelectNetwork(
                                    viewModel, event, onSelectDifferentNetworkClick, contextState
                                )
                            }
                        }
                    WrongPasswordDialog(onReenterPasswordClick, onSelectNetworkClick)
                }

                ConnectionErrorType.DIFFUSER_CONNECTION -> {
                    val onTryAgainClick: () -> Unit =
                        remember(viewModel, event, onTryAgain, error) {
                            { onConnectionIssueTryAgain(viewModel, event, onTryAgain, error) }
                        }
                    val onSelectNetworkClick: () -> Unit =
                        remember(viewModel, event, contextState, onSelectDifferentNetworkClick) {
                            {
                                onConnectionIssueSelectNetwork(
                                    viewModel, event, onSelectDifferentNetworkClick, contextState
                                )
                            }
                        }
                    DiffuserConnectionIssueDialog(onTryAgainClick, onSelectNetworkClick)
                }

                ConnectionErrorType.NETWORK -> {
                    val onTryAgainClick: () -> Unit =
                        remember(viewModel, event, onTryAgain, error) {
                            { onNetworkIssueTryAgain(viewModel, event, onTryAgain, error) }
                        }
                    val onSelectNetworkClick: () -> Unit =
                        remember(viewModel, event, contextState, onSelectDifferentNetworkClick) {
                            {
                                onNetworkIssueSelectNetwork(
                                    viewModel, event, onSelectDifferentNetworkClick, contextState
                                )
                            }
                        }
                    // Shown for NETWORK errors; its buttons retry the failed step or go to network
                    // selection, like the diffuser-connection dialog.
                    NetworkConnectionIssueDialog(onTryAgainClick, onSelectNetworkClick)
                }
            }
        }
    }
}

/**
 * Unchecked cast; it throws if the State does not hold a ConnectingToWifiUiState.
 */
fun readUiState(state: State<*>): ConnectingToWifiUiState {
    return state.value as ConnectingToWifiUiState
}

/**
 * Unchecked cast used wherever a Context is needed for strings or service commands; it throws if
 * the value is not a Context.
 */
fun readContext(state: State<*>): Context {
    return state.value as Context
}

/**
 * Used as the back handler so that back presses have no effect on this screen.
 */
fun doNothing() {}
