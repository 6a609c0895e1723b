/*
 * Runs the fragrance set-up screen for one diffuser bay. It collects the view model's device state
 * and bay map, keeps a set of saveable Boolean flags and four Animatables, and builds the actions
 * that the sheet and main content receive. Most top-level helpers only read or write a
 * MutableState. The confirm, launch and reset functions combine them, so that setting a flag
 * restarts a keyed LaunchedEffect that runs a delayed spring animation and then clears or keeps
 * the flag. Animation and callback work is launched in one remembered CoroutineScope, so
 * cancelChildren on it stops every coroutine launched through it at once.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeviceControlVariant
import com.daldevio.base.analytics.FragranceSetUpInsertFragranceVialScreenEvent
import com.daldevio.base.analytics.FragranceSetUpRemoveFragranceVialScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Helpers like this only assign or return the value of the state they are given. Which screen flag
 * they touch depends on the call site: onSecondBayConfirm and resetBayStates both pass the
 * screen's pending flag here.
 */
fun setSecondBayReady(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The screen calls this with showSheet, so true means the sheet flag is set.
 */
fun isRemoveTriggered(state: MutableState<Boolean>): Boolean = readFirstAuxFlag(state)

fun createAnimatingFlag(): MutableState<Boolean> = mutableStateOf(false)

fun setAnimatingFlag(state: MutableState<Boolean>, value: Boolean) {
    setFirstAuxFlag(state, value)
}

fun readSecondBayReady(state: MutableState<Boolean>): Boolean = state.value

fun isLeftFlagSet(state: MutableState<Boolean>): Boolean = readFourthFlag(state)

fun setFirstBayReady(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isRightFlagSet(state: MutableState<Boolean>): Boolean = readFifthFlag(state)

fun createSecondFlag(): MutableState<Boolean> = mutableStateOf(false)

fun setEjectPending(state: MutableState<Boolean>, value: Boolean) {
    setFifthFlag(state, value)
}

fun readSecondBayDone(state: MutableState<Boolean>): Boolean = state.value

fun readSelectedSerial(state: MutableState<String?>): String? = readSerialText(state)

fun setSecondBayDone(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setFirstBayDone(state: MutableState<Boolean>, value: Boolean) {
    setBayInsertedFlag(state, value)
}

fun createThirdFlag(): MutableState<Boolean> = mutableStateOf(false)

fun setSerialNumber(state: MutableState<String?>, serial: String?) {
    setSerialText(state, serial)
}

fun readAwaitingFlag(state: MutableState<Boolean>): Boolean = state.value

fun readBayState(state: MutableState<DeviceState?>): DeviceState? = readBayStateValue(state)

fun setContinuePending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setBayState(state: MutableState<DeviceState?>, deviceState: DeviceState?) {
    setBayStateValue(state, deviceState)
}

/**
 * firstAux is always set, which starts the screen's first-bay width effect. The animating flag,
 * which drives the 600 ms move of firstAuxAnim, is also set only when the state is Connecting or
 * Connected and the type is FIRST_BAY. Example: a Busy state with FIRST_BAY sets only firstAux.
 */
fun onFirstBayConfirm(
    type: DiffuserBayType,
    uiState: State<DeviceState>,
    firstAux: MutableState<Boolean>,
    animating: MutableState<Boolean>
) {
    val current = readBayStateOf(uiState)
    if ((current is DeviceState.Connecting || current is DeviceState.Connected) && type == DiffuserBayType.FIRST_BAY) {
        setBayInsertedFlag(firstAux, true)
        setFirstBayReady(animating, true)
    } else {
        setBayInsertedFlag(firstAux, true)
    }
}

fun isFirstBayInserted(state: MutableState<Boolean>): Boolean = readInsertedFlag(state)

/**
 * Mirrors onFirstBayConfirm for SECOND_BAY. In the screen, the secondFlag parameter receives
 * pending and the animating parameter receives secondFlag, so pending is always set and secondFlag
 * is set only for a Connecting or Connected second bay.
 */
fun onSecondBayConfirm(
    type: DiffuserBayType,
    uiState: State<DeviceState>,
    secondFlag: MutableState<Boolean>,
    animating: MutableState<Boolean>
) {
    val current = readBayStateOf(uiState)
    if ((current is DeviceState.Connecting || current is DeviceState.Connected) && type == DiffuserBayType.SECOND_BAY) {
        setSecondBayReady(secondFlag, true)
        setSecondBayDone(animating, true)
    } else {
        setSecondBayReady(secondFlag, true)
    }
}

fun setInsertedFlag(state: MutableState<Boolean>, value: Boolean) {
    writeInsertedFlag(state, value)
}

/**
 * The height is read from the state when this is called, before the coroutine starts. In the
 * screen, firstAnim receives firstAuxAnim and firstAux receives firstBayAnim. The launched
 * coroutine is a child of scope, so any cancelChildren on scope stops it.
 */
fun launchFirstBayAnimation(
    type: DiffuserBayType,
    scope: CoroutineScope,
    uiState: State<DeviceState>,
    firstAnim: Animatable<Float, AnimationVector1D>,
    firstAux: Animatable<Float, AnimationVector1D>,
    firstFlag: MutableState<Boolean>,
    animating: MutableState<Boolean>
) {
    val height = getBayHeightDp(DiffuserBayType.FIRST_BAY, readBayStateOf(uiState), type)
    scope.launch {
        delayedFlagCoroutine(firstAnim, height, firstAux, uiState, firstFlag, animating)
    }
}

fun isSecondBayTriggered(state: MutableState<Boolean>): Boolean = readSecondBayTriggered(state)

fun launchSecondBayAnimation(
    type: DiffuserBayType,
    scope: CoroutineScope,
    uiState: State<DeviceState>,
    secondAnim: Animatable<Float, AnimationVector1D>,
    secondAux: Animatable<Float, AnimationVector1D>,
    secondFlag: MutableState<Boolean>,
    animating: MutableState<Boolean>
) {
    val height = getBayHeightDp(DiffuserBayType.SECOND_BAY, readBayStateOf(uiState), type)
    scope.launch {
        delayedFlagCoroutineAlt(secondAnim, height, secondAux, uiState, secondFlag, animating)
    }
}

/**
 * Clears four flags, launches BayValueCoroutine with the four animatables, then sets the last
 * flag. In the screen that last flag is thirdFlag, whose effect cancels the scope's children,
 * restarts the callback cycle and clears thirdFlag. That cancel also stops this BayValueCoroutine
 * if it is still running.
 */
fun resetBayStates(
    scope: CoroutineScope,
    firstAux: MutableState<Boolean>,
    secondFlag: MutableState<Boolean>,
    thirdFlag: MutableState<Boolean>,
    animating: MutableState<Boolean>,
    type: DiffuserBayType,
    firstAnim: Animatable<Float, AnimationVector1D>,
    secondAnim: Animatable<Float, AnimationVector1D>,
    firstAux2: Animatable<Float, AnimationVector1D>,
    secondAux2: Animatable<Float, AnimationVector1D>,
    uiState: State<DeviceState>,
    pending: MutableState<Boolean>
) {
    // With the screen's arguments, these four calls clear firstAux, animating, pending and
    // secondFlag, whatever the parameter names say.
    setBayInsertedFlag(firstAux, false)
    setFirstBayReady(secondFlag, false)
    setSecondBayReady(thirdFlag, false)
    setSecondBayDone(animating, false)
    scope.launch {
        BayValueCoroutine(type, firstAnim, secondAnim, firstAux2, secondAux2, uiState)
    }
    setContinuePending(pending, true)
}

/**
 * CyclingActionCoroutine receives both confirm actions and both animation launchers. Because it
 * runs as a child of scope, every cancelChildren in the screen stops it, and only a new
 * callbackAction call starts it again.
 */
fun launchBayCallbacks(
    scope: CoroutineScope,
    onFirst: () -> Unit,
    onSecond: () -> Unit,
    type: DiffuserBayType,
    onThird: () -> Unit,
    onFourth: () -> Unit,
    uiState: State<DeviceState>
) {
    scope.launch {
        CyclingActionCoroutine(onFirst, onSecond, type, onThird, onFourth, uiState)
    }
}

fun createFirstAuxState(): MutableState<Boolean> = mutableStateOf(false)

fun createSecondAuxState(): MutableState<Boolean> = mutableStateOf(false)

fun readFirstAuxFlag(state: MutableState<Boolean>): Boolean = state.value

fun setFirstAuxFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun createThirdAuxState(): MutableState<Boolean> = mutableStateOf(false)

fun readFourthFlag(state: MutableState<Boolean>): Boolean = state.value

fun readFifthFlag(state: MutableState<Boolean>): Boolean = state.value

fun setFifthFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * In the screen, onDismiss is resetAction and state is showSheet, so dismissing runs the reset
 * path through ResetAndDismissCollector.
 */
fun launchDismissAction(
    scope: CoroutineScope,
    onDismiss: () -> Unit,
    hideable: Hideable,
    state: MutableState<Boolean>
) {
    scope.launch {
        ResetAndDismissCollector(onDismiss, hideable, state)
    }
}

/**
 * onRetry is callbackAction in the screen, so a retry from the sheet starts the callback cycle
 * again through RetryAndDismissCollector.
 */
fun launchRetryAction(
    scope: CoroutineScope,
    onRetry: () -> Unit,
    hideable: Hideable,
    state: MutableState<Boolean>
) {
    scope.launch {
        RetryAndDismissCollector(onRetry, hideable, state)
    }
}

/**
 * Chooses the back behaviour from the current state. Connected but unconfirmed runs onContinue
 * (resetAction in the screen) and sends the view model back to Connecting without leaving.
 * Connecting clears the fragrance and exits. Any other state, including a confirmed Connected,
 * only exits with null.
 */
fun handleBayConfirmation(
    onContinue: () -> Unit,
    viewModel: SetFragranceViewModel,
    onNotConfirmed: (Any?) -> Unit,
    uiState: State<DeviceState>
) {
    val current = readBayStateOf(uiState)
    if (current is DeviceState.Connected && !current.isConfirmed) {
        onContinue()
        viewModel.onUiEvent(
            SetFragranceEvent.SelectFragranceEvent(DeviceState.Connecting())
        )
    } else if (current is DeviceState.Connecting) {
        viewModel.clearFragrance()
        onNotConfirmed(null)
    } else {
        onNotConfirmed(null)
    }
}

fun createBayTypeState(
    type: DiffuserBayType,
    state: State<Map<DiffuserBayType, Any?>>
): MutableState<String?> {
    // Keeps the entry's serial only while the entry is active; a missing or inactive entry gives
    // null. The cast throws ClassCastException if the entry is a non-null value of another type.
    val selected = readBayTypeMapOf(state)[type] as SelectedFragrance?
    return mutableStateOf(if (selected != null && selected.isActive) selected.serial else null)
}

fun readSerialText(state: MutableState<String?>): String? = state.value

fun setBayInsertedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setSerialText(state: MutableState<String?>, text: String?) {
    state.value = text
}

fun createSerialState(): MutableState<DeviceState?> = mutableStateOf(null)

fun readBayStateValue(state: MutableState<DeviceState?>): DeviceState? = state.value

fun setBayStateValue(state: MutableState<DeviceState?>, deviceState: DeviceState?) {
    state.value = deviceState
}

fun createContinueState(): MutableState<Boolean> = mutableStateOf(false)

fun readInsertedFlag(state: MutableState<Boolean>): Boolean = state.value

fun writeInsertedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun observeLifecycleEffect(
    owner: LifecycleOwner,
    viewModel: SetFragranceViewModel,
    onCreate: () -> Unit,
    pending: MutableState<Boolean>,
    scope: DisposableEffectScope
): DisposableEffectResult {
    // Adding an observer to a lifecycle that is already at least CREATED replays ON_CREATE to it,
    // so onLifecycleEvent also runs once at registration. The observer is removed in onDispose.
    val observer = LifecycleEventObserver { source, event ->
        onLifecycleEvent(viewModel, onCreate, pending, source, event)
    }
    owner.lifecycle.addObserver(observer)
    return scope.onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

fun onLifecycleEvent(
    viewModel: SetFragranceViewModel,
    onCreate: () -> Unit,
    pending: MutableState<Boolean>,
    owner: LifecycleOwner,
    event: Lifecycle.Event
) {
    // Reload the bays whenever the screen is (re)created
    if (event == Lifecycle.Event.ON_CREATE) {
        // In the screen this flag is continueFlag. It is cleared before the bays are fetched and
        // before onCreate, which is callbackAction, starts the cycle.
        writeInsertedFlag(pending, false)
        viewModel.fetchDeviceBays()
        onCreate()
    }
}

fun invokeCallback(callback: () -> Unit) {
    callback()
}

fun createPendingState(): MutableState<Boolean> = mutableStateOf(false)

fun readSecondBayTriggered(state: MutableState<Boolean>): Boolean = state.value

fun readBayStateFlow(state: State<DeviceState>): DeviceState = readBayStateOf(state)

fun readBayTypeMap(state: State<Map<DiffuserBayType, Any?>>): Map<DiffuserBayType, Any?> = readBayTypeMapOf(state)

fun setSecondBayInserted(state: MutableState<Boolean>, value: Boolean) {
    setSecondBayReady(state, value)
}

fun readFirstBayPending(state: MutableState<Boolean>): Boolean = readSecondBayReady(state)

fun setFirstBayPending(state: MutableState<Boolean>, value: Boolean) {
    setFirstBayReady(state, value)
}

fun readSecondBayPending(state: MutableState<Boolean>): Boolean = readSecondBayDone(state)

/**
 * Builds the screen's state and actions, starts the keyed effects that animate the bays and log
 * screen views, and hands everything to the sheet and main content. The flags use rememberSaveable
 * and survive recreation. The four Animatables use remember, so after recreation they are rebuilt
 * from getBayHeightDp with the state at that moment.
 */
@Composable
fun SetFragranceScreen(onExitSetFragranceV4Screen: (Any?) -> Unit, onContactSupportClicked: () -> Unit, viewModel: SetFragranceViewModel) {
    val type: DiffuserBayType = viewModel.diffuserBayType

    val uiState: State<DeviceState> = viewModel.uiState.collectAsStateWithLifecycle()

    val bayTypeMapState: State<Map<DiffuserBayType, Any?>> = viewModel.bays.collectAsStateWithLifecycle()

    val scope: CoroutineScope = rememberCoroutineScope()

    // Log which vial screen is shown for the current state
    LaunchedEffect(readBayStateOf(uiState)) {
        val current = readBayStateFlow(uiState)
        // Connecting logs the insert-vial screen and Busy logs the remove-vial screen; other
        // states log nothing. The effect restarts whenever the state value changes, so each new
        // state value is logged once.
        val event: DefaultScreenViewedEvent? = when (current) {
            is DeviceState.Connecting -> FragranceSetUpInsertFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL)
            is DeviceState.Busy -> FragranceSetUpRemoveFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL)
            else -> null
        }
        if (event != null) {
            viewModel.logScreenEvent(event)
        }
    }

    val firstAux: MutableState<Boolean> = rememberSaveable { createFirstAuxState() }

    val pending: MutableState<Boolean> = rememberSaveable { createPendingState() }

    val animating: MutableState<Boolean> = rememberSaveable { createAnimatingFlag() }

    val secondFlag: MutableState<Boolean> = rememberSaveable { createSecondFlag() }

    val thirdFlag: MutableState<Boolean> = rememberSaveable { createThirdFlag() }

    // Only the starting value comes from here. Later height and width targets come from the launch
    // functions and the effects below.
    val firstBayAnim: Animatable<Float, AnimationVector1D> = remember { Animatable(getBayHeightDp(DiffuserBayType.FIRST_BAY, readBayStateOf(uiState), type)) }

    val secondBayAnim: Animatable<Float, AnimationVector1D> = remember { Animatable(getBayHeightDp(DiffuserBayType.SECOND_BAY, readBayStateOf(uiState), type)) }

    val firstAuxAnim: Animatable<Float, AnimationVector1D> = remember { Animatable(getBayHeightDp(DiffuserBayType.FIRST_BAY, readBayStateOf(uiState), type)) }

    val secondAuxAnim: Animatable<Float, AnimationVector1D> = remember { Animatable(getBayHeightDp(DiffuserBayType.SECOND_BAY, readBayStateOf(uiState), type)) }

    // These lambdas pass the screen's states in an order that does not match the parameter names.
    // For example, onSecondBayConfirm receives pending as secondFlag and secondFlag as animating.
    val onFirstBayConfirmAction = { onFirstBayConfirm(type, uiState, firstAux, animating) }

    val onSecondBayConfirmAction = { onSecondBayConfirm(type, uiState, pending, secondFlag) }

    val launchFirstAction = { launchFirstBayAnimation(type, scope, uiState, firstAuxAnim, firstBayAnim, firstAux, animating) }

    val launchSecondAction = { launchSecondBayAnimation(type, scope, uiState, secondAuxAnim, secondBayAnim, pending, secondFlag) }

    // thirdFlag goes into the last slot, so a reset ends by setting it and triggering the restart
    // effect further down.
    val resetAction = { resetBayStates(scope, firstAux, animating, pending, secondFlag, type, firstBayAnim, firstAuxAnim, secondBayAnim, secondAuxAnim, uiState, thirdFlag) }

    val callbackAction = { launchBayCallbacks(scope, onFirstBayConfirmAction, onSecondBayConfirmAction, type, launchFirstAction, launchSecondAction, uiState) }

    // Reading the flag here makes it the effect key, so the effect restarts each time firstAux
    // flips. The body rereads it to decide whether to act.
    val onExitFirstFlag: Boolean = readFifthFlag(firstAux)
    LaunchedEffect(onExitFirstFlag) {
        if (isRightFlagSet(firstAux) && type == DiffuserBayType.FIRST_BAY) {
            // After 1000 ms, firstBayAnim springs to the first bay's width. If the state is not
            // Connected by then, firstAux is cleared, which restarts this effect with nothing to
            // do; otherwise the flag stays set.
            delay(1000L)
            firstBayAnim.animateTo(
                getBayWidthDp(DiffuserBayType.FIRST_BAY, readBayStateFlow(uiState), type),
                spring(dampingRatio = 1.0f, stiffness = 50.0f)
            )
            if (readBayStateFlow(uiState) !is DeviceState.Connected) {
                setFirstBayDone(firstAux, false)
            }
        }
    }

    val secondFlagState: Boolean = readSecondBayReady(animating)
    LaunchedEffect(secondFlagState) {
        // When animating turns true, this waits 600 ms, springs firstAuxAnim to -70 and clears
        // animating. Clearing it restarts the effect, which then skips.
        if (readFirstBayPending(animating)) {
            delay(600L)
            firstAuxAnim.animateTo(-70.0f, spring(dampingRatio = 1.0f, stiffness = 50.0f))
            setFirstBayPending(animating, false)
        }
    }

    val thirdFlagState: Boolean = readSecondBayTriggered(pending)
    LaunchedEffect(thirdFlagState) {
        // Same sequence as the first-bay width effect, using pending and secondBayAnim, and acting
        // only when the type is SECOND_BAY.
        if (isSecondBayTriggered(pending) && type == DiffuserBayType.SECOND_BAY) {
            delay(1000L)
            secondBayAnim.animateTo(
                getBayWidthDp(DiffuserBayType.SECOND_BAY, readBayStateFlow(uiState), type),
                spring(dampingRatio = 1.0f, stiffness = 50.0f)
            )
            if (readBayStateFlow(uiState) !is DeviceState.Connected) {
                setSecondBayInserted(pending, false)
            }
        }
    }

    val removeState: Boolean = readSecondBayDone(secondFlag)
    LaunchedEffect(removeState) {
        // Mirrors the animating effect for secondFlag and secondAuxAnim: 600 ms, spring to -70,
        // then the flag is cleared.
        if (readSecondBayPending(secondFlag)) {
            delay(600L)
            secondAuxAnim.animateTo(-70.0f, spring(dampingRatio = 1.0f, stiffness = 50.0f))
            setRemovePending(secondFlag, false)
        }
    }

    val sheetState: Hideable = rememberHideable(HideableValue.Hidden, true)

    val showSheet: MutableState<Boolean> = rememberSaveable { createSecondAuxState() }

    val thirdAux: MutableState<Boolean> = rememberSaveable { createThirdAuxState() }

    val dismissAction = { launchDismissAction(scope, resetAction, sheetState, showSheet) }

    val retryAction = { launchRetryAction(scope, callbackAction, sheetState, showSheet) }

    val backAction = { handleBayConfirmation(resetAction, viewModel, onExitSetFragranceV4Screen, uiState) }

    // Keyed on the bay map, so the serial is rebuilt whenever the view model emits a different map
    // and is otherwise restored from saved state.
    val serialState: MutableState<String?> = rememberSaveable(readBayTypeMapOf(bayTypeMapState)) { createBayTypeState(type, bayTypeMapState) }

    val lastBayState: MutableState<DeviceState?> = rememberSaveable { createSerialState() }

    val continueFlag: MutableState<Boolean> = rememberSaveable { createContinueState() }

    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new LifecycleOwner removes the old observer and registers a new
    // one.
    DisposableEffect(lifecycleOwner) {
        observeLifecycleEffect(lifecycleOwner, viewModel, callbackAction, continueFlag, this)
    }

    val exitFlag: Boolean = readAwaitingFlag(thirdFlag)
    LaunchedEffect(exitFlag) {
        if (isAwaitingFlagSet(thirdFlag)) {
            // Cancelling first stops the old cycle and any running animation launches before
            // callbackAction starts a fresh cycle. Clearing thirdFlag afterwards lets the next
            // reset trigger this effect again.
            scope.coroutineContext.cancelChildren()
            callbackAction()
            setContinueFlag(thirdFlag, false)
        }
    }

    val bayInsertedFlag: Boolean = readFirstAuxFlag(showSheet)
    val thirdAuxFlag: Boolean = readFourthFlag(thirdAux)
    LaunchedEffect(bayInsertedFlag, thirdAuxFlag) {
        // Stop running animations while the sheet or the blocking state is shown
        if (isRemoveTriggered(showSheet) || isLeftFlagSet(thirdAux)) {
            // Only coroutines launched through scope are cancelled. LaunchedEffect bodies run in
            // their own coroutines and keep running.
            scope.coroutineContext.cancelChildren()
        }
    }

    LaunchedEffect(readBayStateOf(uiState)) {
        // This restarts whenever the device state changes, which cancels the previous collector
        // run.
        FragranceInsertCollector(onExitSetFragranceV4Screen, type, viewModel, uiState, lastBayState, thirdFlag, firstAux, pending, continueFlag)
    }

    // Back is handled here only while neither the sheet flag nor thirdAux is set. Otherwise, back
    // is not intercepted by this handler.
    BackHandler(!readFirstAuxFlag(showSheet) && !readFourthFlag(thirdAux)) {
        invokeCallback(backAction)
    }

    ProvideAppTheme {
        // The sheet content gets retryAction and showSheet, and the main content gets every flag
        // and animatable. The actions and states built above are only passed down from here.
        HideableSheetLayout(
            sheetContent = {
                SetFragranceSheetContent(viewModel, retryAction, uiState, continueFlag, onContactSupportClicked, showSheet)
            },
            sheetState = sheetState,
            content = {
                SetFragranceContent(
                    type, uiState, resetAction, viewModel, onExitSetFragranceV4Screen, continueFlag,
                    onContactSupportClicked, serialState, thirdFlag, thirdAux, retryAction, bayTypeMapState,
                    firstBayAnim, secondBayAnim, firstAuxAnim, secondAuxAnim, backAction, firstAux, animating,
                    pending, secondFlag, showSheet, lastBayState, dismissAction
                )
            }
        )
    }
}

/**
 * The screen calls this on secondFlag after the second aux animation finishes.
 */
fun setRemovePending(state: MutableState<Boolean>, value: Boolean) {
    setSecondBayDone(state, value)
}

/**
 * Reading .value during composition subscribes the caller to the collected state, which is how the
 * effect keys pick up new device states.
 */
fun readBayStateOf(state: State<DeviceState>): DeviceState = state.value

fun isAwaitingFlagSet(state: MutableState<Boolean>): Boolean = readAwaitingFlag(state)

fun readBayTypeMapOf(state: State<Map<DiffuserBayType, Any?>>): Map<DiffuserBayType, Any?> = state.value

/**
 * The screen uses this to clear thirdFlag once the callback cycle has been restarted.
 */
fun setContinueFlag(state: MutableState<Boolean>, value: Boolean) {
    setContinuePending(state, value)
}
