/*
 * Shows a full-screen overlay over the diffuser list that enlarges one bay's fragrance image and
 * offers one-, two- and four-hour timer buttons for that bay. BayQuickActionsScreen owns the view
 * model and ties its data observation to the lifecycle. It turns each TimerRequestState into an
 * action: a Conflict opens one of three conflict sheets, and Started closes the overlay.
 * BayQuickActionsContent places the enlarged image, the button row and the fragrance name from the
 * bay icon's on-screen Rect. ButtonsRow and TimerButton share a short click effect: the tapped
 * button flashes, all buttons are disabled, and the tapped one shows a spinner until the buttons
 * are enabled again.
 */
package com.daldevio.android.diffuserlist.quickactions

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.designsystem.components.PuraFullScreenDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getScreenDisplayMetrics
import com.daldevio.designsystem.utility.getScreenHeight
import com.daldevio.designsystem.utility.getScreenWidth
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.TimerAwayModeConflictSheet
import unnamed.TimerFutureScheduleConflictBottomSheet
import unnamed.TimerRunningScheduleConflictBottomSheet

/**
 * Hosts the overlay in a full-screen dialog whose bottom-sheet layout shows either the quick
 * actions, when no conflict type is set, or a conflict sheet instead; every close path goes
 * through onDialogDismiss. The default view model is keyed by diffuserId, so a later screen for
 * the same diffuser in the same owner can get the same instance along with its leftover request
 * state.
 */
@Suppress("LongParameterList")
@Composable
internal fun BayQuickActionsScreen(
    quickActionBayIconCoordinates: Rect,
    quickActionBay: DiffuserBayType,
    diffuser: HomeDiffuser,
    onTurnOffAwayMode: () -> Unit,
    onConflictBottomSheetDisplayed: () -> Unit,
    onDismiss: () -> Unit,
    viewModel: FragranceControlViewModel = koinViewModel(key = diffuser.diffuserId) {
        parametersOf(
            diffuser.diffuserId, diffuser.diffuserModel, quickActionBay,
        )
    },
) {
    // Both flows are collected only while the lifecycle is at least STARTED.
    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    val diffuserOfflineErrorVisible by viewModel.isDiffuserOfflineErrorVisible.collectAsStateWithLifecycle()

    val coroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // rememberUpdatedState lets the observer, created once per lifecycleOwner, call the current
    // view model's start and stop functions even if the viewModel argument changes later.
    val startDataObservation by rememberUpdatedState(viewModel::startDataObservation)
    val stopDataObservation by rememberUpdatedState(viewModel::stopDataObservation)
    DisposableEffect(lifecycleOwner) {
        // On each ON_START the selected bay page is set to bayIndex minus one (a bayIndex of 1
        // gives page 0) and refreshed before observation starts; both calls share one coroutine so
        // they keep that order. ON_STOP stops observation.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                coroutineScope.launch {
                    viewModel.updateSelectedBayPageAndRefreshStates(quickActionBay.bayIndex - 1)
                    startDataObservation()
                }
            }
            if (event == Lifecycle.Event.ON_STOP) {
                coroutineScope.launch {
                    stopDataObservation()
                }
            }
        }
        // Adding an observer to a lifecycle that is already started replays the events up to its
        // current state, so observation also begins on first composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        // When the effect leaves the composition, remove the observer
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Leaving composition while started delivers no stop event, so stop observing here.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                stopDataObservation()
            }
        }
    }

    // Conflict type of the sheet being shown; null means no sheet, which brings back the
    // quick-action content and the translucent sheet background.
    val bottomSheetConflictType = remember { mutableStateOf<TimerConflictType?>(null) }
    val bottomSheetState =
        rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

    // The type is cleared only after hide() finishes, so the conflict sheet keeps its content
    // while it animates away and the quick actions return only afterwards.
    val hideBottomSheet = {
        coroutineScope.launch {
            bottomSheetState.modalBottomSheetState.hide()
            bottomSheetConflictType.value = null
        }
    }
    // Closes the sheet and clears the view model's request state, so a reused view model does not
    // replay an old Conflict or Started. Only then does it notify the caller.
    val onDialogDismiss = {
        hideBottomSheet()
        viewModel.resetTimerRequestState()
        onDismiss()
    }
    // The type is set before show(), so the sheet content is composed for the right conflict
    // before it animates in.
    val showBottomSheet: (TimerConflictType) -> Unit = { sheetType ->
        coroutineScope.launch {
            bottomSheetConflictType.value = sheetType
            bottomSheetState.modalBottomSheetState.show()
        }
    }

    // Reruns whenever the wrapper's current value changes. If the sheet is expanded or
    // half-expanded but its target is already Hidden, the whole overlay is closed instead of only
    // the sheet.
    LaunchedEffect(bottomSheetState.currentValue) {
        if (bottomSheetState.modalBottomSheetState.currentValue == ModalBottomSheetValue.Expanded ||
            bottomSheetState.modalBottomSheetState.currentValue == ModalBottomSheetValue.HalfExpanded
        ) {
            bottomSheetState.apply {
                if (modalBottomSheetState.targetValue == ModalBottomSheetValue.Hidden) {
                    onDialogDismiss()
                }
            }
        }
    }

    // Runs once per new request state. A Conflict first notifies the caller and then opens the
    // sheet for its conflictType; Started closes the overlay; any other state, Loading included,
    // does nothing here.
    LaunchedEffect(timerRequestState) {
        when (val requestState = timerRequestState) {
            is TimerRequestState.Conflict -> {
                onConflictBottomSheetDisplayed()
                showBottomSheet(requestState.conflictType)
            }

            is TimerRequestState.Started -> {
                onDialogDismiss()
            }

            else -> Unit
        }
    }

    // The offline error stays visible for 500 ms, then the popup is dismissed and the request
    // state is reset. If the flag turns false within that time, the effect is cancelled and
    // neither call runs.
    LaunchedEffect(diffuserOfflineErrorVisible) {
        if (diffuserOfflineErrorVisible) {
            delay(500L)
            viewModel.onDismissDiffuserOfflinePopup()
            viewModel.resetTimerRequestState()
        }
    }

    // Dismissing the dialog itself also goes through onDialogDismiss, so it resets the sheet and
    // the request state like every other close path.
    PuraFullScreenDialog(onDialogDismiss) {
        ModalBottomSheetLayout(
            sheetContent = {
                when (bottomSheetConflictType.value) {
                    // The running- and future-schedule sheets both retry with the conflicting
                    // duration and true as the second argument. The is-check reads the state at
                    // tap time; if it is no longer a Conflict, the tap does nothing.
                    TimerConflictType.RUNNING_SCHEDULE_CONFLICT -> {
                        TimerRunningScheduleConflictBottomSheet(
                            timerRequestState,
                            onDialogDismiss,
                            {
                                if (timerRequestState is TimerRequestState.Conflict) {
                                    viewModel.onChangeTimer(
                                        (timerRequestState as TimerRequestState.Conflict).durationInSeconds,
                                        true,
                                    )
                                }
                            },
                        )
                    }

                    TimerConflictType.FUTURE_SCHEDULE_CONFLICT -> {
                        TimerFutureScheduleConflictBottomSheet(
                            timerRequestState,
                            onDialogDismiss,
                            {
                                if (timerRequestState is TimerRequestState.Conflict) {
                                    viewModel.onChangeTimer(
                                        (timerRequestState as TimerRequestState.Conflict).durationInSeconds,
                                        true,
                                    )
                                }
                            },
                        )
                    }

                    // Confirming first closes the overlay and only then asks the caller to turn
                    // off away mode.
                    TimerConflictType.AWAY_MODE_ACTIVE -> {
                        TimerAwayModeConflictSheet(
                            onDialogDismiss,
                            {
                                onDialogDismiss()
                                onTurnOffAwayMode()
                            },
                        )
                    }

                    else -> Unit
                }
            },
            sheetState = bottomSheetState,
            sheetBackgroundColor = if (bottomSheetConflictType.value == null) {
                // Without a conflict the sheet uses the same translucent color as the
                // BayQuickActionsContent backdrop; conflict sheets use the theme surface.
                colorResource(R.color.status_info_bar_background).copy(alpha = 0.85f)
            } else {
                PuraTheme.colors.surface
            },
        ) {
            // The quick actions leave composition while a conflict sheet is set, so their
            // remembered button state starts fresh when they return.
            if (bottomSheetConflictType.value == null) {
                BayQuickActionsContent(
                    quickActionBayIconCoordinates = quickActionBayIconCoordinates,
                    quickActionBay = quickActionBay,
                    diffuser = diffuser,
                    timerRequestState = timerRequestState,
                    hasError = diffuserOfflineErrorVisible,
                    onRequestedTimer = { seconds ->
                        viewModel.onChangeTimer(seconds)
                    },
                    onDismiss = onDialogDismiss,
                )
            }
        }
    }

    HapticFeedbackEventHandler(viewModel)
    ViewModelBottomSheetMessageHandler(viewModel)
}

/**
 * Draws a translucent backdrop, where a tap anywhere not handled by a child closes the overlay.
 * Over it come the bay's fragrance image enlarged on top of the bay icon, the timer buttons beside
 * it and the fragrance name. All placement is computed in dp from quickActionBayIconCoordinates
 * using the current density, so those pixel coordinates must be in the same space as this
 * full-screen box.
 */
@Suppress("LongParameterList")
@Composable
private fun BayQuickActionsContent(
    quickActionBayIconCoordinates: Rect,
    quickActionBay: DiffuserBayType,
    diffuser: HomeDiffuser,
    timerRequestState: TimerRequestState,
    hasError: Boolean,
    onRequestedTimer: (seconds: Long) -> Unit,
    onDismiss: () -> Unit,
) {
    val backgroundColor = colorResource(R.color.status_info_bar_background).copy(alpha = 0.85f)
    // Edge length of the enlarged fragrance image, which is also the size that bayIconPadding is
    // measured against.
    val quickActionAnimationBayIconOffset = PuraTheme.globalDimens.padding80
    // Half of the size difference between the enlarged and the regular bay icon
    val bayIconPadding = (quickActionAnimationBayIconOffset -
        dimensionResource(R.dimen.diffuser_list_item_bay_full_size_emphasis_experiment)) / 2
    val quickActionButtonSize = dimensionResource(R.dimen.diffuser_list_quick_action_button_size)
    val quickActionClickedButtonSize = dimensionResource(R.dimen.diffuser_list_quick_action_clicked_button_size)
    val buttonSpaceSize = dimensionResource(R.dimen.diffuser_list_quick_buttons_space_width)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onDismiss() }
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        with(LocalDensity.current) {
            // Screen height as a plain number, which is read as dp below.
            val currentScreenHeight = getScreenHeight()

            // Buttons go below the bay icon when it is close to the top, otherwise above it
            val buttonsOffsetY = if (quickActionBayIconCoordinates.top.toDp() < PuraTheme.globalDimens.padding156) {
                // Below the icon, the row starts paddingNormal under the icon's bottom edge.
                quickActionBayIconCoordinates.bottom.toDp() + PuraTheme.globalDimens.paddingNormal
            } else {
                // Above the icon, the row's top sits paddingXxlarge plus one full clicked-button
                // height above the icon's top edge.
                quickActionBayIconCoordinates.top.toDp() - PuraTheme.globalDimens.paddingXxlarge -
                    quickActionClickedButtonSize
            }
            // For the first bay, the row starts left of the icon by padding40 plus bayIconPadding.
            // For other bays, the middle of the three buttons is centered on the icon, because its
            // center lies one button, one spacer and half a button from the row's start. For
            // example, an icon centered at 200dp with 56dp buttons and 16dp spacers gives 200 − 16
            // − 84 = 100dp.
            val buttonsOffsetX = if (quickActionBay == DiffuserBayType.FIRST_BAY) {
                quickActionBayIconCoordinates.left.toDp() - PuraTheme.globalDimens.padding40 - bayIconPadding
            } else {
                (abs(quickActionBayIconCoordinates.right + quickActionBayIconCoordinates.left) / 2).toDp() -
                    buttonSpaceSize - 1.5f * quickActionButtonSize
            }
            // True when the icon's bottom is at least padding160 above the screen's bottom. The
            // result is passed as FragranceNameOverlay's isLoading.
            val isFragranceNameAtBottom = quickActionBayIconCoordinates.bottom.toDp() <=
                currentScreenHeight.dp - PuraTheme.globalDimens.padding160

            // The padding shifts the enlarged image up and left by bayIconPadding from the icon's
            // corner, which centers it on the icon. For example, an 80dp image over a 64dp icon
            // gives 8dp.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXlarge))
                    .padding(
                        start = quickActionBayIconCoordinates.left.toDp() - bayIconPadding,
                        top = quickActionBayIconCoordinates.top.toDp() - bayIconPadding,
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With no fragrance for this bay, the placeholder color falls back to 0, which as
                // an ARGB int is fully transparent, and the description falls back to an empty
                // string.
                SubcomposeAsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(diffuser.bays[quickActionBay]?.fragrance?.squareImageUrl)
                        .build(),
                    contentDescription = diffuser.bays[quickActionBay]?.fragrance?.name ?: "",
                    modifier = Modifier
                        .size(
                            quickActionAnimationBayIconOffset,
                        )
                        .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXlarge))
                        .border(
                            dimensionResource(id = R.dimen.diffuser_list_item_fragrance_img_border_width),
                            colorResource(R.color.diffuser_list_item_fragrance_img_border),
                            RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXlarge),
                        )
                        .background(Color(diffuser.bays[quickActionBay]?.fragrance?.placeholderColor ?: 0)),
                ) {
                    // While loading, and on error or empty states, an empty box filled with the
                    // placeholder color is shown; only Success draws the loaded image.
                    when (painter.state) {
                        is AsyncImagePainter.State.Loading -> {
                            Column(modifier = Modifier
                                .fillMaxSize()
                                .background(Color(diffuser.bays[quickActionBay]?.fragrance?.placeholderColor ?: 0)),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                content = {
                                })
                        }
                        is AsyncImagePainter.State.Success -> {
                            Image(
                                painter = painter,
                                contentDescription = contentDescription,
                            )
                        }
                        else -> {
                            Column(modifier = Modifier
                                .fillMaxSize()
                                .background(Color(diffuser.bays[quickActionBay]?.fragrance?.placeholderColor ?: 0)),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                content = {
                                })
                        }
                    }
                }
            }
            // key(hasError) recreates ButtonsRow and its TimerButtons whenever the offline error
            // shows or hides. This discards their remembered clicked, disabled and spinner state.
            key(hasError) {
                ButtonsRow(
                    offsetX = buttonsOffsetX,
                    offsetY = buttonsOffsetY,
                    onRequestedTimer = onRequestedTimer,
                    timerRequestState = timerRequestState,
                )
            }
            // isFragranceNameAtBottom is passed positionally into the isLoading parameter.
            FragranceNameOverlay(
                fragranceName = diffuser.bays[quickActionBay]?.fragrance?.name ?: "",
                isFragranceNameAtBottom,
            )
        }
    }
}

/**
 * Shared by ButtonsRow and TimerButton. It sets how long the tapped button keeps its clicked look
 * and when the row's click flag resets.
 */
private const val BUTTON_CLICK_EFFECT_LENGTH_MS = 150L

/**
 * Lays out three TimerButtons with spacers at the given offset. They share one enabled flag, so
 * one tap blocks further taps until the request state moves on.
 */
@Composable
private fun ButtonsRow(
    offsetX: Dp,
    offsetY: Dp,
    onRequestedTimer: (seconds: Long) -> Unit,
    timerRequestState: TimerRequestState,
) {
    val quickActionClickedButtonSize = dimensionResource(R.dimen.diffuser_list_quick_action_clicked_button_size)
	val buttonSpaceSize =
		dimensionResource(id = R.dimen.diffuser_list_quick_buttons_space_width)

	// The row is drawn at 80% when the display-metrics value is more than 1.4 times the screen
	// width; for example, 900 / 600 = 1.5 gives 0.8. Scaling is around the row's center and does
	// not change its layout size.
	val scaleValue = if (getScreenDisplayMetrics().dp / getScreenWidth().dp > 1.4f) 0.8f else 1f

    val buttonClicked = remember { mutableStateOf(false) }
    val areButtonsEnabled = remember { mutableStateOf(true) }

    // Buttons are re-enabled only when timerRequestState changes to a value that is not Loading.
    // If it does not change after a tap, they stay disabled.
    LaunchedEffect(key1 = timerRequestState) {
        if (timerRequestState !is TimerRequestState.Loading) {
            areButtonsEnabled.value = true
        }
    }

    // A tap disables all three buttons at once. The flag is reset after the click effect, so a
    // later tap can run this effect again.
    LaunchedEffect(key1 = buttonClicked.value) {
        if (buttonClicked.value) {
            areButtonsEnabled.value = false
            delay(BUTTON_CLICK_EFFECT_LENGTH_MS)
            buttonClicked.value = !buttonClicked.value
        }
    }

    // The count picks the plural form and also fills the format argument.
    val oneHourText = pluralStringResource(R.plurals.quick_action_hours_button, 1, 1)
    val twoHourText = pluralStringResource(R.plurals.quick_action_hours_button, 2, 2)
    val fourHourText = pluralStringResource(R.plurals.quick_action_hours_button, 4, 4)

    // The row height is the larger clicked-button size, the same height the above-icon offset
    // reserves.
    Row(
        modifier = Modifier
            .offset(offsetX, offsetY)
            .height(quickActionClickedButtonSize)
            .scale(scaleValue),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each onClick runs from TimerButton's own click effect, not directly from the tap. It
        // sets the row flag and requests 3600, 7200 or 14400 seconds.
        TimerButton(
            text = oneHourText,
            isEnabled = areButtonsEnabled.value,
            onClick = { buttonClicked.value = true; onRequestedTimer(1.toDuration(DurationUnit.HOURS).inWholeSeconds) },
        )
        Spacer(modifier = Modifier.width(buttonSpaceSize))
        TimerButton(
            text = twoHourText,
            isEnabled = areButtonsEnabled.value,
            onClick = { buttonClicked.value = true; onRequestedTimer(2.toDuration(DurationUnit.HOURS).inWholeSeconds) },
        )
        Spacer(modifier = Modifier.width(buttonSpaceSize))
        TimerButton(
            text = fourHourText,
            isEnabled = areButtonsEnabled.value,
            onClick = { buttonClicked.value = true; onRequestedTimer(4.toDuration(DurationUnit.HOURS).inWholeSeconds) },
        )
    }
}

/**
 * Places the fragrance name in white, below a top spacer of padding94 and above a bottom spacer of
 * padding80. When isLoading is true, an equal-weight spacer takes the upper half of the space
 * between them, and the name sits at the bottom of the lower half in up to two lines. Otherwise
 * the name column takes all of that space and the name sits at its top in up to three lines.
 * Longer names end in an ellipsis.
 */
@Suppress("LongMethod", "ktlint:compose:modifier-missing-check")
@Composable
private fun FragranceNameOverlay(
    fragranceName: String,
    isLoading: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding94))
        if (isLoading) {
            Spacer(modifier = Modifier
                .weight(1f, true)
                .fillMaxSize(),)
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.padding56),
            verticalArrangement = if (isLoading) Arrangement.Bottom else Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = fragranceName,
                color = Color.White,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                style = PuraTheme.typography.bodyXLarge,
                maxLines = if (isLoading) 2 else 3,
            )
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding80))
    }
}

/**
 * One circular timer button. A tap sets its clicked flag, and the effect then runs onClick, keeps
 * the white, enlarged clicked look for the click-effect length, and swaps the label for a spinner.
 * The spinner stays until isEnabled changes to true.
 */
@Composable
private fun TimerButton(
    text: String,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    val quickActionButtonSize = dimensionResource(R.dimen.diffuser_list_quick_action_button_size)
    val buttonClicked = remember { mutableStateOf(false) }
    val displayProgressIndicator = remember { mutableStateOf(false) }

    // The spinner state wins over the clicked state, which wins over the transparent default.
    val backgroundColor = when {
        displayProgressIndicator.value -> Color.White.copy(alpha = 0.2f) // Loader color
        buttonClicked.value -> Color.White // Click color
        else -> Color.Transparent // Initial state color
    }

    val textColor = if (buttonClicked.value) Color.Black.copy(alpha = 0.75f) else Color.White

    // Keyed on isEnabled, so the spinner clears only when the row re-enables the buttons.
    LaunchedEffect(key1 = isEnabled) {
        if (isEnabled && displayProgressIndicator.value) {
            displayProgressIndicator.value = false
        }
    }

    // Trigger effects based on whether the button is clicked
    LaunchedEffect(key1 = buttonClicked.value) {
        if (buttonClicked.value) {
            onClick()
            delay(BUTTON_CLICK_EFFECT_LENGTH_MS)
            displayProgressIndicator.value = true
            buttonClicked.value = !buttonClicked.value
        }
    }

    // Crossfade animates between label and spinner. The click handler has no interaction source or
    // indication, so there is no ripple; the feedback comes from the state colors and the 1.1
    // scale. Taps are ignored while isEnabled is false.
    Crossfade(
        targetState = displayProgressIndicator.value,
    ) { state ->
        Column(
            modifier = Modifier
                .size(quickActionButtonSize)
                .scale(if (buttonClicked.value) 1.1f else 1f)
                .clip(CircleShape)
                .border(dimensionResource(R.dimen.border_1), Color.White, CircleShape)
                .background(backgroundColor)
                .clickable(
                    interactionSource = null,
                    indication = null,
                    enabled = isEnabled,
                ) { buttonClicked.value = true },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // state is Crossfade's own target value, so the outgoing and incoming content each
            // keep drawing their own label or spinner during the fade.
            if (state) {
                CircularProgressIndicator(
                    modifier = Modifier.size(PuraTheme.globalDimens.padding27),
                    color = PuraTheme.colors.surface,
                    strokeWidth = PuraTheme.globalDimens.progressBarThicknessMedium,
                )
            } else {
                Text(
                    text = text,
                    color = textColor,
                    style = PuraTheme.typography.button,
                )
            }
        }
    }
}
