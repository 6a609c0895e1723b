/*
 * Runs the fragrance setup screen for a diffuser. It collects view-model flows into Compose state
 * and derives from them the fragrance in each bay and the bay the bottom sheet acts on. A set of
 * coroutine effects then stages vial and arrow animations until both bays report ready. Lifecycle
 * events start bay observation and start or reset those animations, and opening or closing the
 * modal sheet resets or restarts them. The main layout picks a bay layout and image for each
 * diffuser model and lays the skip-bay, unknown-fragrance and prompt dialogs over them. Two helper
 * composables show the unknown-vial dialog and the sheet's scan or details screen.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInputMethod
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceSetupScanQRCodeScreenEvent
import com.daldevio.base.analytics.FragranceSetupScreenEvent
import com.daldevio.base.analytics.SkipBayConfirmCancelTapped
import com.daldevio.base.analytics.SkipBayConfirmContinueTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * Thin entry point that forwards every argument unchanged, so the content composable resolves its
 * view model through the koinViewModel default.
 */
@Composable
fun FragranceSetupMainScreen(
    onBackButtonClicked: () -> Unit,
    onSkipClicked: (() -> Unit)?,
    onContinueButtonClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    deviceID: String,
) = FragranceSetupMainScreenContent(
    onBackButtonClicked = onBackButtonClicked,
    onSkipClicked = onSkipClicked,
    onContinueButtonClicked = onContinueButtonClicked,
    onContactSupportClicked = onContactSupportClicked,
    deviceID = deviceID,
)

/**
 * Wires view-model state into the animation flags, effects, sheet and dialogs; the view model
 * parameter is exposed so another instance can be passed in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FragranceSetupMainScreenContent(
    onBackButtonClicked: () -> Unit,
    onSkipClicked: (() -> Unit)?,
    onContinueButtonClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    deviceID: String,
    viewModel: FragranceSetupViewModel = koinViewModel(),
) {
    val context = LocalContext.current
    val setupFlow = LocalSetupFlow.current
    // Rebuilt on each recomposition and used as the parent event for the FragranceAdded, skip-bay
    // and button-tap analytics below.
    val analyticEvent = FragranceSetupScreenEvent(
        setupFlow.toAnalyticsFlow(),
        setupFlow.toSetupVersion(),
    )
    TrackScreenEvent(analyticEvent, LocalLifecycleOwner.current)

    // The sheet can only be opened and closed from code, never by gestures.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { false },
        skipHalfExpanded = true,
    )
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values hold their last emission while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val showSkipBayDialog by viewModel.showSkipBayDialog.collectAsStateWithLifecycle()
    val bottomSheetScreen by viewModel.bottomSheetScreen.collectAsStateWithLifecycle()
    val bottomSheetPrompt by viewModel.bottomSheetPrompt.collectAsStateWithLifecycle()
    // Plain remember rather than rememberSaveable, so a skipped bay is forgotten when the activity
    // is recreated and the skip dialog can be shown again.
    var isBaySkipped by remember { mutableStateOf(false) }

    // A bay fragrance only counts as changed when its vial id changes.
    val bayFragrancePolicy = object : SnapshotMutationPolicy<BayFragrance?> {
        override fun equivalent(previous: BayFragrance?, next: BayFragrance?): Boolean =
            previous?.vialId == next?.vialId
    }
    // Null unless the state says the first bay has a fragrance; because of the policy, a new
    // BayFragrance with the same vialId keeps the old object, so the LaunchedEffect keyed on it
    // does not restart.
    val firstBayFragrance by remember {
        derivedStateOf(bayFragrancePolicy) {
            if (uiState.hasFirstBayFragrance) uiState.bayFragrances[DiffuserBayType.FIRST_BAY] else null
        }
    }
    val secondBayFragrance by remember {
        derivedStateOf(bayFragrancePolicy) {
            if (uiState.hasSecondBayFragrance) uiState.bayFragrances[DiffuserBayType.SECOND_BAY] else null
        }
    }

    // Vials whose sku starts with "UKN" are unknown and have to be scanned.
    val leftBayState = rememberSaveable(firstBayFragrance?.vialId) {
        val prefix = firstBayFragrance?.fragrance?.sku?.take(3)
        mutableStateOf(
            if (prefix == "UKN") {
                DiffuserBayType.FIRST_BAY to (firstBayFragrance?.vialId ?: "")
            } else {
                null
            }
        )
    }
    val rightBayState = rememberSaveable(secondBayFragrance?.vialId) {
        val prefix = secondBayFragrance?.fragrance?.sku?.take(3)
        mutableStateOf(
            if (prefix == "UKN") {
                DiffuserBayType.SECOND_BAY to (secondBayFragrance?.vialId ?: "")
            } else {
                null
            }
        )
    }

    // Chooses the bay the sheet acts on: when both bays are ready and one has a fragrance, the
    // other bay is picked (SECOND_BAY whenever the first has one); when both are ready and empty,
    // or the first is not ready, FIRST_BAY; otherwise SECOND_BAY.
    val selectedBay by remember {
        derivedStateOf {
            if ((uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance) &&
                uiState.isFirstBayReady && uiState.isSecondBayReady
            ) {
                if (uiState.hasFirstBayFragrance) DiffuserBayType.SECOND_BAY else DiffuserBayType.FIRST_BAY
            } else if (uiState.isFirstBayReady && uiState.isSecondBayReady) {
                DiffuserBayType.FIRST_BAY
            } else if (!uiState.isFirstBayReady) {
                DiffuserBayType.FIRST_BAY
            } else {
                DiffuserBayType.SECOND_BAY
            }
        }
    }

    // Cleared only after bay observation has started in the ON_CREATE handler.
    var showDiffuserPlaceholder by rememberSaveable { mutableStateOf(true) }
    var isIntroAnimationDone by rememberSaveable { mutableStateOf(false) }
    var showFirstBayVial by rememberSaveable { mutableStateOf(false) }
    var showSecondBayVial by rememberSaveable { mutableStateOf(false) }
    // Both awaiting flags become false only when the sequence effect sees a completed state; while
    // they stay true the per-bay loops further down never run.
    var awaitingFirstBay by rememberSaveable { mutableStateOf(true) }
    var animateFirstBayArrow by rememberSaveable { mutableStateOf(false) }
    var animateSecondBayArrow by rememberSaveable { mutableStateOf(false) }
    var awaitingSecondBay by rememberSaveable { mutableStateOf(true) }

    // Start offsets are 86 and 130; vials settle to 2 and arrows to -70, and every snapTo below
    // returns them to these start values before a replay.
    val firstVialOffset = remember { Animatable(86f) }
    val secondVialOffset = remember { Animatable(130f) }
    val firstArrowOffset = remember { Animatable(86f) }
    val secondArrowOffset = remember { Animatable(130f) }

    // Unlike the suspend variants below, these only raise the flags; the intro sequence calls them
    // right after startBayAnimations has already snapped the offsets.
    val showSecondBay = {
        showSecondBayVial = true
        animateSecondBayArrow = true
    }
    val showFirstBay = {
        showFirstBayVial = true
        animateFirstBayArrow = true
    }
    // Setting isIntroAnimationDone to true is what launches the sequence effect keyed on it, so
    // the offsets are snapped first.
    val startBayAnimations: suspend () -> Unit = {
        firstVialOffset.snapTo(86f)
        firstArrowOffset.snapTo(86f)
        secondVialOffset.snapTo(130f)
        secondArrowOffset.snapTo(130f)
        isIntroAnimationDone = true
    }
    // Turning isIntroAnimationDone off cancels the sequence effect and makes the per-bay loops
    // exit on their next condition check; the awaiting flags return to true for the next run.
    val resetBayAnimations: suspend () -> Unit = {
        isIntroAnimationDone = false
        showFirstBayVial = false
        animateFirstBayArrow = false
        showSecondBayVial = false
        animateSecondBayArrow = false
        awaitingFirstBay = true
        awaitingSecondBay = true
    }
    // Setting a flag that is already true does not relaunch the effect keyed on it, which is why
    // the replay helpers clear showFirstBayVial first.
    val showFirstBayAnimation: suspend () -> Unit = {
        firstVialOffset.snapTo(86f)
        firstArrowOffset.snapTo(86f)
        showFirstBayVial = true
        animateFirstBayArrow = true
    }
    val showSecondBayAnimation: suspend () -> Unit = {
        secondVialOffset.snapTo(130f)
        secondArrowOffset.snapTo(130f)
        showSecondBayVial = true
        animateSecondBayArrow = true
    }
    // Hides the vial, waits 1 s so the effect keyed on showFirstBayVial sees false then true and
    // restarts, then waits 3 s for the 1 s delayed settle and the arrow to finish: about 4 s per
    // cycle.
    val replayFirstBayAnimation: suspend () -> Unit = {
        showFirstBayVial = false
        delay(1000)
        showFirstBayAnimation()
        delay(3000)
    }
    // Same cycle for the second bay, with a 3.3 s tail, so one replay takes about 4.3 s.
    val replaySecondBayAnimation: suspend () -> Unit = {
        showSecondBayVial = false
        delay(1000)
        showSecondBayAnimation()
        delay(3300)
    }

    // Lets the long-running loops below read the latest state without being restarted each time
    // uiState changes.
    val currentUiState by rememberUpdatedState(uiState)

    // Intro sequence: reveal the first bay, wait 2 s, then for every model except PURA_MINI reveal
    // the second bay and wait 2.8 s, plus 1 s more if it is not ready yet.
    LaunchedEffect(isIntroAnimationDone) {
        if (!isIntroAnimationDone) return@LaunchedEffect
        showFirstBay()
        delay(2000)
        if (setupFlow.diffuserModel != DiffuserModel.PURA_MINI) {
            showSecondBay()
            delay(2800)
            if (!currentUiState.isSecondBayReady) {
                delay(1000)
            }
        }
        // Every pass either returns or suspends for at least 4 s through a delay or a replay, so
        // the loop never spins without pausing.
        while (true) {
            if (!currentUiState.isResetting && currentUiState.isFirstBayReady && currentUiState.isSecondBayReady) {
                // A completed setup forces both vials visible and clears both awaiting flags,
                // which lets the per-bay effects below start polling.
                if (currentUiState.isCompleted) {
                    if (!showSecondBayVial) showSecondBayVial = true
                    if (!showFirstBayVial) showFirstBayVial = true
                    awaitingFirstBay = false
                    awaitingSecondBay = false
                }
                return@LaunchedEffect
            }
            // While resetting, both vials are hidden and replayed in order, and the second bay is
            // skipped for the PURA_MINI model.
            if (currentUiState.isResetting) {
                showFirstBayVial = false
                showSecondBayVial = false
                delay(1000)
                showFirstBayAnimation()
                delay(3000)
                if (setupFlow.diffuserModel != DiffuserModel.PURA_MINI) {
                    showSecondBayAnimation()
                    delay(3300)
                }
            } else if (!currentUiState.isFirstBayReady) {
                // While only the first bay is not ready, the second vial is kept visible and only
                // the first is replayed.
                if (!showSecondBayVial) showSecondBayVial = true
                awaitingFirstBay = true
                replayFirstBayAnimation()
            } else if (!currentUiState.isSecondBayReady) {
                if (!showFirstBayVial) showFirstBayVial = true
                awaitingSecondBay = true
                replaySecondBayAnimation()
            }
        }
    }

    // When a fragrance arrives in the first bay, a FragranceAdded event with the SMART_VIAL method
    // is logged once per vial id and the effect stops; otherwise it watches the bay after a 2 s
    // pause.
    LaunchedEffect(firstBayFragrance) {
        val fragrance = firstBayFragrance?.fragrance
        if (fragrance != null) {
            viewModel.trackEvent(
                FragranceAdded(
                    analyticEvent,
                    DiffuserData(deviceID, DiffuserModelMapper.toAnalyticsType(setupFlow.diffuserModel), null, null, null),
                    DiffuserBayType.FIRST_BAY.toAnalyticsEvent(),
                    fragrance.sku,
                    fragrance.name,
                    FragranceInsertionMethod.SMART_VIAL,
                    EventType.DEVICE,
                )
            )
            return@LaunchedEffect
        }
        delay(2000)
        // Runs only after the intro has started and the first bay is no longer awaiting: a ready
        // but hidden vial is shown and checked again, a bay that is not ready is replayed in
        // cycles of about 4 s, and otherwise the loop waits one frame.
        while (isIntroAnimationDone && !awaitingFirstBay) {
            if (currentUiState.isFirstBayReady && !showFirstBayVial) {
                showFirstBayVial = true
                continue
            }
            if (!currentUiState.isFirstBayReady) {
                replayFirstBayAnimation()
            } else {
                withFrameNanos { }
            }
        }
    }

    // Second-bay mirror of the effect above, with the longer 4.3 s replay cycle.
    LaunchedEffect(secondBayFragrance) {
        val fragrance = secondBayFragrance?.fragrance
        if (fragrance != null) {
            viewModel.trackEvent(
                FragranceAdded(
                    analyticEvent,
                    DiffuserData(deviceID, DiffuserModelMapper.toAnalyticsType(setupFlow.diffuserModel), null, null, null),
                    DiffuserBayType.SECOND_BAY.toAnalyticsEvent(),
                    fragrance.sku,
                    fragrance.name,
                    FragranceInsertionMethod.SMART_VIAL,
                    EventType.DEVICE,
                )
            )
            return@LaunchedEffect
        }
        delay(2000)
        while (isIntroAnimationDone && !awaitingSecondBay) {
            if (currentUiState.isSecondBayReady && !showSecondBayVial) {
                showSecondBayVial = true
                continue
            }
            if (!currentUiState.isSecondBayReady) {
                replaySecondBayAnimation()
            } else {
                withFrameNanos { }
            }
        }
    }

    // Ignores the screen argument; hide() suspends until the sheet is closed, then the screen is
    // cleared and the bay animations restart.
    val hideBottomSheet: (BottomSheetScreen) -> Unit = {
        scope.launch {
            sheetState.hide()
            viewModel.updateBottomSheetScreen(null)
            startBayAnimations()
        }
    }
    // Animations are reset before show() so the sequence effect stops while the sheet opens; the
    // screen is stored only after show() returns.
    val showBottomSheet: (BottomSheetScreen) -> Unit = { screen ->
        scope.launch {
            resetBayAnimations()
            sheetState.show()
            viewModel.updateBottomSheetScreen(screen)
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is created once per lifecycle owner, so this keeps its call bound to the
    // current view model's function.
    val startObservation by rememberUpdatedState(viewModel::startDiffuserBaysObservation)
    // A LifecycleRegistry replays the missed events to an observer when it is added, so ON_CREATE
    // and ON_RESUME also fire on first composition, starting observation and the animations at
    // once.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> scope.launch {
                    startObservation(deviceID)
                    showDiffuserPlaceholder = false
                }
                Lifecycle.Event.ON_RESUME -> scope.launch { startBayAnimations() }
                Lifecycle.Event.ON_PAUSE -> scope.launch { resetBayAnimations() }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Once a sheet screen is set, after 250 ms every job launched from scope is cancelled (show
    // and hide jobs, lifecycle jobs); LaunchedEffect coroutines are not its children and the scope
    // stays usable.
    LaunchedEffect(bottomSheetScreen) {
        if (bottomSheetScreen != null) {
            delay(250)
            scope.coroutineContext.cancelChildren()
        }
    }

    // If the flag turns false mid-animation, this effect is cancelled and the offset stays where
    // it stopped until the next snapTo.
    LaunchedEffect(showFirstBayVial) {
        if (!showFirstBayVial) return@LaunchedEffect
        delay(1000)
        firstVialOffset.animateTo(2f, BayAnimationSpecs.settleSpec)
    }

    // Clearing the flag at the end lets a later true launch the arrow animation again.
    LaunchedEffect(animateFirstBayArrow) {
        if (!animateFirstBayArrow) return@LaunchedEffect
        delay(600)
        firstArrowOffset.animateTo(-70f, BayAnimationSpecs.settleSpec)
        animateFirstBayArrow = false
    }

    // The second vial first animates to 80 with the raise spec, then after 550 ms settles to 2.
    LaunchedEffect(showSecondBayVial) {
        if (!showSecondBayVial) return@LaunchedEffect
        secondVialOffset.animateTo(80f, BayAnimationSpecs.raiseSpec)
        delay(550)
        secondVialOffset.animateTo(2f, BayAnimationSpecs.settleSpec)
    }

    // Same raise-then-settle path for the second arrow, with only a 50 ms gap, ending by clearing
    // its flag.
    LaunchedEffect(animateSecondBayArrow) {
        if (!animateSecondBayArrow) return@LaunchedEffect
        secondArrowOffset.animateTo(80f, BayAnimationSpecs.raiseSpec)
        delay(50)
        secondArrowOffset.animateTo(-70f, BayAnimationSpecs.settleSpec)
        animateSecondBayArrow = false
    }

    // Always enabled, so system back goes to onBackButtonClicked even while the sheet is shown.
    BackHandler { onBackButtonClicked() }

    ModalBottomSheetLayout(
        sheetContent = {
            Box(Modifier.defaultMinSize(minHeight = 1.dp)) {
                val screen = bottomSheetScreen
                if (screen != null) {
                    // The PURA_MINI model always uses the first bay, whatever selectedBay says.
                    val bayType = if (setupFlow.diffuserModel == DiffuserModel.PURA_MINI) {
                        DiffuserBayType.FIRST_BAY
                    } else {
                        selectedBay
                    }
                    FragranceSetupScreenBottomSheetContent(
                        deviceID = deviceID,
                        diffuserBayType = bayType,
                        selectedBottomSheetScreenName = screen,
                        hideBottomSheet = hideBottomSheet,
                        onContactSupportClicked = onContactSupportClicked,
                        onFragranceSaved = { deviceBayType, fragrance ->
                            viewModel.onAction(FragranceSetupAction.SaveFragrance(deviceBayType, fragrance))
                        },
                        flow = setupFlow.toAnalyticsFlow(),
                    )
                    // The scan screen event is sent from a LaunchedEffect keyed on the screen, so
                    // it fires once each time a different screen value is shown, not on every
                    // recomposition.
                    val scanEvent = if (screen is BottomSheetScreen.ScanFragrance) {
                        FragranceSetupScanQRCodeScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion())
                    } else {
                        null
                    }
                    LaunchedEffect(screen) {
                        if (scanEvent != null) {
                            viewModel.trackScreen(scanEvent)
                        }
                    }
                }
            }
        },
        sheetState = sheetState,
    ) {
        Box(Modifier) {
            val bayConfig = FragranceBayUiConfig(
                showDiffuserPlaceholder,
                showFirstBayVial,
                animateFirstBayArrow,
                showSecondBayVial,
                animateSecondBayArrow,
                firstVialOffset,
                secondVialOffset,
                firstArrowOffset,
                secondArrowOffset,
                onContinueButtonClicked,
                onBackButtonClicked,
            )
            // Assigned exactly once in each branch of the when below, which Kotlin requires before
            // the val is read.
            val diffuserImage: Int
            when (setupFlow.diffuserModel) {
                DiffuserModel.PURA_3 -> {
                    diffuserImage = DesignDrawable.ic_diffuser_front_v3
                    // Only the standard layouts receive the skip callback; the Plus and Mini
                    // layouts get bayConfig without it.
                    StandardDiffuserBays(
                        bayConfig.copy(onSkipClicked = onSkipClicked),
                        isBaySkipped,
                        setupFlow = setupFlow,
                    )
                }
                DiffuserModel.PURA_PLUS -> {
                    diffuserImage = DiffuserDrawable.ic_diffuser_front_plus
                    PlusDiffuserBays(bayConfig, isBaySkipped)
                }
                DiffuserModel.PURA_MINI -> {
                    diffuserImage = DiffuserDrawable.ic_diffuser_front_mini
                    MiniDiffuserBays(bayConfig)
                }
                else -> {
                    diffuserImage = DiffuserDrawable.ic_diffuser_front_v4
                    StandardDiffuserBays(
                        bayConfig.copy(onSkipClicked = onSkipClicked),
                        isBaySkipped,
                        setupFlow = setupFlow,
                    )
                }
            }

            // Once a skip is confirmed, isBaySkipped keeps this dialog hidden for as long as the
            // composition lives.
            if (showSkipBayDialog && !isBaySkipped) {
                // MANUAL when neither bay has a fragrance, otherwise SMART; the same value goes
                // into both the continue and the cancel events.
                val inputMethod = if (!uiState.hasFirstBayFragrance && !uiState.hasSecondBayFragrance) {
                    FragranceInputMethod.MANUAL
                } else {
                    FragranceInputMethod.SMART
                }
                SkipBayConfirmDialog(
                    setupFlow.diffuserModel,
                    uiState.hasFirstBayFragrance,
                    {
                        viewModel.trackEvent(SkipBayConfirmContinueTapped(analyticEvent, deviceID, inputMethod))
                        isBaySkipped = true
                        viewModel.onAction(FragranceSetupAction.DismissSkipBayDialog)
                    },
                    {
                        viewModel.trackEvent(SkipBayConfirmCancelTapped(analyticEvent, deviceID, inputMethod))
                        viewModel.onAction(FragranceSetupAction.DismissSkipBayDialog)
                    },
                )
            }

            // The unknown-fragrance dialog is held back while any sheet screen is set.
            if (bottomSheetScreen == null) {
                UnknownFragranceDialogResolver(
                    viewModel.unknownFragranceName,
                    leftBayState,
                    rightBayState,
                    onScanFragrance = { bayType, vialId, fragranceName ->
                        val buttonText = context.getString(OnboardingString.unknown_fragrance_dialog_scan_fragrance_code)
                        viewModel.trackEvent(DefaultButtonTappedEvent(analyticEvent, buttonText))
                        viewModel.onAction(FragranceSetupAction.ScanUnknownFragrance(vialId, bayType, fragranceName))
                    },
                )
            }

            // Confirm and dismiss both open the sheet on the prompt's screen and differ only in
            // the action sent to the view model.
            val prompt = bottomSheetPrompt
            if (prompt != null) {
                BottomSheetPromptDialog(
                    {
                        showBottomSheet(prompt)
                        viewModel.onAction(FragranceSetupAction.PromptConfirmed)
                    },
                    {
                        showBottomSheet(prompt)
                        viewModel.onAction(FragranceSetupAction.PromptDismissed)
                    },
                )
                startObservation(deviceID)
            }

            // Only PURA_3 limits the image to 90 % of the width.
            DiffuserImage(
                if (setupFlow.diffuserModel == DiffuserModel.PURA_3) Modifier.fillMaxWidth(0.9f) else Modifier,
                diffuserImage,
                showDiffuserPlaceholder,
            )
        }
    }
}

/**
 * Shows one dialog at a time, with the left bay taking priority; scanning or dismissing clears
 * that holder, so the right bay's dialog appears on the next recomposition, and a cleared holder
 * stays null until its vial id changes.
 */
@Composable
fun UnknownFragranceDialogResolver(
    fragranceName: EmojiString?,
    leftBayState: MutableState<Pair<DiffuserBayType, String>?>,
    rightBayState: MutableState<Pair<DiffuserBayType, String>?>,
    onScanFragrance: (DiffuserBayType, String, EmojiString?) -> Unit,
) {
    val holderWithPendingFragrance = when {
        leftBayState.value != null -> leftBayState
        rightBayState.value != null -> rightBayState
        else -> null
    }

    if (holderWithPendingFragrance != null) {
        val bayType = holderWithPendingFragrance.value?.first ?: DiffuserBayType.FIRST_BAY
        UnknownFragranceDialog(
            fragranceName,
            bayType,
            {
                // The pair is read again on tap, before the holder is cleared, so the callback
                // gets the bay and vial id stored at that moment.
                val pending = holderWithPendingFragrance.value!!
                onScanFragrance(pending.first, pending.second, fragranceName)
                holderWithPendingFragrance.value = null
            },
            { holderWithPendingFragrance.value = null },
        )
    }
}

/**
 * Renders the sheet screen for the chosen BottomSheetScreen; a scanned fragrance is saved for the
 * passed-in bay before the sheet is hidden, and details callbacks pass an equal screen value,
 * which hideBottomSheet does not use.
 */
@Composable
fun FragranceSetupScreenBottomSheetContent(
    deviceID: String,
    diffuserBayType: DiffuserBayType,
    selectedBottomSheetScreenName: BottomSheetScreen,
    hideBottomSheet: (BottomSheetScreen) -> Unit,
    onContactSupportClicked: () -> Unit,
    onFragranceSaved: (DiffuserBayType, Fragrance?) -> Unit,
    flow: AnalyticsAppFlow,
) {
    when (selectedBottomSheetScreenName) {
        is BottomSheetScreen.ScanFragrance -> {
            ScanFragranceBottomSheet(
                deviceID,
                diffuserBayType,
                { hideBottomSheet(BottomSheetScreen.ScanFragrance) },
                { fragrance ->
                    onFragranceSaved(diffuserBayType, fragrance)
                    hideBottomSheet(BottomSheetScreen.ScanFragrance)
                },
                onContactSupportClicked,
            )
        }
        is BottomSheetScreen.FragranceDetails -> {
            val vialId = selectedBottomSheetScreenName.vialId
            val bayType = selectedBottomSheetScreenName.bayType
            val fragranceName = selectedBottomSheetScreenName.fragranceName
            FragranceDetailsBottomSheet(
                deviceID,
                fragranceName,
                vialId,
                bayType,
                { hideBottomSheet(BottomSheetScreen.FragranceDetails(vialId, bayType, fragranceName)) },
                onContactSupportClicked,
                { hideBottomSheet(BottomSheetScreen.FragranceDetails(vialId, bayType, fragranceName)) },
                flow,
            )
        }
    }
}
