/*
 * Builds the Compose screen for choosing a diffuser's away-mode location: the user searches for an
 * address or uses the current coordinates, confirms the location, and picks a radius.
 * AwayModeLocationSetupScreen collects the ViewModel's UI state and calls initViewModel on
 * ON_CREATE. It turns success states into a snackbar plus onLocationUpdated, and decides what a
 * back press does from the current state. AwayModeLocationSetupContent draws a non-interactive map
 * under a bottom card whose top edge follows an animated guideline, and chooses the card body from
 * the state type. Each card action becomes an AwayModeLocationSetupScreenEvent that handleEvent
 * sends to one ViewModel method, using diffuserId and the action type to choose between saving,
 * updating, going back and closing.
 */
package com.daldevio.awaymode.locationsetup

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.awaymode.AwayModeMapComponent
import com.daldevio.awaymode.AwayModeSnackbarViewModel
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.AwayMode
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationPrediction
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.CircularToggleButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.SearchTextInput
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.designsystem.utility.getStatusBarHeight
import kotlin.math.abs
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState as UiState
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.AdjustRange
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ChangingLocation
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.Idle
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ConfirmedLocationState
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupUiState.ContentState
import com.daldevio.awaymode.R
import unnamed.AddressFormatter

/**
 * Fraction of the parent height, measured up from the bottom, where the card's top guideline sits
 * while the search input is focused. With an 800dp parent the card top lands 80dp below the top
 * edge.
 */
private const val CARD_TOP_GUIDELINE_FULL = 0.9F
/**
 * Guideline fraction used once the map has loaded in any non-Idle state while the input is
 * unfocused. With an 800dp parent the guideline sits 440dp from the top, so a ContentState card
 * fills the lower 360dp.
 */
private const val CARD_TOP_GUIDELINE_MID = 0.45F

/**
 * Card body for the AdjustRange state: one toggle per radius, a button that commits the shown
 * radius, and a cancel button. Each button logs a DefaultButtonTappedEvent with its visible text
 * before it calls its callback, so analytics record the tap even if the callback changes state at
 * once.
 */
@Composable
private fun AdjustRangeContent(
    state: AdjustRange,
    onRadiusSelected: (LocationRadius) -> Unit,
    onRadiusPicked: (LocationRadius) -> Unit,
    onCancel: () -> Unit,
    onLogEvent: ((AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier
) {
    // This screen descriptor is both the screen-view event and the source of every button-tap
    // event in this card, so all taps are tied to the adjust-range screen.
    val screen = AwayMode.AdjustRangeScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(
        screenEvent = screen,
        lifecycleOwner = LocalLifecycleOwner.current
    )
    // The caller's modifier is chained after the padding, so a caller can add to the padding but
    // cannot replace it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding40
            )
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.away_mode_adjust_range_header),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = PuraTheme.globalDimens.paddingSmall),
            style = PuraTheme.typography.bodyXLarge
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    vertical = PuraTheme.globalDimens.padding40
                ),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The toggles follow the declaration order of LocationRadius. Only the entry equal to
            // state.radius is drawn as selected, and none can be tapped while isLoading is true.
            // map is used only for its side effect of emitting composables, and its result list is
            // dropped.
            LocationRadius.entries.map { radius ->
                val radiusStr = stringResource(radius.stringRes)
                // A tap only reports the radius through onRadiusSelected, which the content maps
                // to RadiusChanged. Nothing is saved here, and the selection shown comes back
                // through state.radius.
                CircularToggleButton(
                    text = radiusStr,
                    selected = radius == state.radius,
                    onClick = {
                        onLogEvent(
                            DefaultButtonTappedEvent(
                                source = screen,
                                buttonText = radiusStr
                            )
                        )
                        onRadiusSelected(radius)
                    },
                    clickable = !state.isLoading
                )
            }
        }

        // The text is read once and used both as the button label and as the logged buttonText, so
        // the two always match.
        val adjustRangeStr = stringResource(R.string.away_mode_adjust_range_set_range_btn)
        // Commits state.radius, the radius the current state marks as selected, rather than a
        // locally held value. It is disabled while loading so a second tap cannot send another
        // RadiusSelected while the first is in progress.
        FilledButtonWithLoading(
            text = adjustRangeStr,
            onClick = {
                onLogEvent(
                    DefaultButtonTappedEvent(
                        source = screen,
                        buttonText = adjustRangeStr
                    )
                )
                onRadiusPicked(state.radius)
            },
            enabled = !state.isLoading,
            loading = state.isLoading,
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.padding12))
        val cancelBtnStr = stringResource(R.string.global_cancel)
        // Cancel is routed by the caller to the Back event, so whether it closes the screen or
        // returns to the confirmed location depends on the action type in handleEvent.
        TextButton(
            onClick = {
                onLogEvent(
                    DefaultButtonTappedEvent(
                        source = screen,
                        buttonText = cancelBtnStr
                    )
                )
                onCancel()
            },
            horizontalPadding = 0.dp
        ) {
            Text(text = stringResource(R.string.global_cancel))
        }
    }
}

/**
 * Stateless body of the screen. It gets the UI state and reports user actions as
 * AwayModeLocationSetupScreenEvents through onSetupScreenEvent. The close button bypasses the
 * events and calls onCloseClick directly. The only local state is input focus, map load status and
 * the guideline animation.
 */
@Composable
fun AwayModeLocationSetupContent(
    uiState: UiState,
    diffuserModel: DiffuserModel,
    onSetupScreenEvent: (AwayModeLocationSetupScreenEvent) -> Unit,
    onCloseClick: () -> Unit,
    onLogEvent: ((AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier
) {
    // Plain remember, so focus resets to false after recreation. The input is then unfocused and
    // the guideline target falls back to the mid or zero position.
    var isInputFocused by remember { mutableStateOf(false) }
    // Saveable because the map component's callback may not fire again after recreation. Without
    // it the card would stay collapsed at the bottom edge after a rotation.
    var isMapLoaded by rememberSaveable { mutableStateOf(false) }

    // Holds the guideline fraction. It starts at 0, which puts the guideline at the bottom edge,
    // so the card rises into view once a target is set.
    val cardTopGuidelineAnim = remember { Animatable(0f) }

    // Moves the card's top guideline; the move is delayed unless it goes to or from the full height
    LaunchedEffect(isInputFocused, uiState, isMapLoaded) {
        // Compose cancels the previous run of this effect when any key changes. The new run starts
        // from wherever the animation had reached.
        val currentPosition = cardTopGuidelineAnim.value
        // Focus takes priority over everything else. The mid position also needs a non-Idle state
        // and a loaded map, and all other cases give 0. For example, with a loaded map in
        // ContentState, focusing the input moves the target from 0.45 to 0.9.
        val target = when {
            isInputFocused -> CARD_TOP_GUIDELINE_FULL
            uiState !is Idle && isMapLoaded -> CARD_TOP_GUIDELINE_MID
            else -> 0f
        }

        // Skipping an unchanged target avoids a delayed animateTo that would do nothing but still
        // wait out its delay.
        if (currentPosition != target) {
            // Floats are compared with a tolerance because the animated value is a float. For
            // example: 0 to 0.45 waits 200ms, 0.45 to 0.9 starts at once, and 0.9 back to 0.45
            // starts at once because the current value is the full height.
            val delayMillis = if (
                abs(target - CARD_TOP_GUIDELINE_FULL) < 0.0001f ||
                abs(currentPosition - CARD_TOP_GUIDELINE_FULL) < 0.0001f
            ) {
                0
            } else {
                200
            }
            // The animation runs for 300ms after the chosen delay. Each frame updates
            // cardTopGuidelineAnim.value, which is read during composition below.
            cardTopGuidelineAnim.animateTo(
                targetValue = target,
                animationSpec = tween(durationMillis = 300, delayMillis = delayMillis)
            )
        }
    }
    // Wrapping the height in updated state lets the conditional padding lambda read the latest
    // value when the navigation bar height changes.
    val currentNavigationBarHeight by rememberUpdatedState(getNavigationBarHeight())

    // The content always sits below the status bar. Bottom padding for the navigation bar is added
    // only when gesture navigation is off.
    Box(
        modifier = modifier
            .padding(top = getStatusBarHeight())
            .conditional(!isGestureNavigation()) {
                padding(bottom = currentNavigationBarHeight)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // In Idle, only a spinner is shown: no map, no close button and no card. This matches the
        // guideline target of 0 for Idle.
        if (uiState is Idle) {
            ProgressPlaceholder(
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall
            )
        } else {
            ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                // Five references, one for each constrained child: the map, the close button, the
                // focus overlay, the invisible anchor that ends the map, and the card.
                val (map, closeButton, overlay, mapBottomAnchor, card) = createRefs()
                // Only these three state types have a location to pass to the map. Any other state
                // passes null.
                val location = when (uiState) {
                    is ConfirmedLocationState -> uiState.location
                    is ChangingLocation -> uiState.location
                    is AdjustRange -> uiState.location
                    else -> null
                }
                // coordinates is read from the base state type, so every non-Idle state gives one
                // to the map, even when the location is null.
                val coordinates = uiState.coordinates
                // A radius is passed only in AdjustRange. In every other state the map gets null
                // for the radius.
                val radius = (uiState as? AdjustRange)?.radius

                // The map is composed first, so every later child is drawn on top of it. Its
                // trailing lambda sets isMapLoaded, which the guideline effect above waits for
                // before raising the card to the mid position.
                AwayModeMapComponent(
                    diffuserModel,
                    Modifier
                        .fillMaxSize()
                        .constrainAs(map) {
                            top.linkTo(parent.top)
                            // The map's bottom is tied to the anchor rather than to the card. For
                            // example, if the card's top is 440dp from the top, the map ends
                            // padding40 lower, under the card.
                            bottom.linkTo(mapBottomAnchor.bottom)
                        },
                    location,
                    radius,
                    coordinates,
                    mapInteractive = false
                ) {
                    isMapLoaded = true
                }

                // Composed after the map so that it draws above it. Taps go straight to
                // onCloseClick and do not pass through handleEvent.
                SearchLocationCloseButton(
                    onCloseClick,
                    Modifier.constrainAs(closeButton) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                )

                // The dark overlay is present only while the input is focused. It comes after the
                // map and close button, so it dims both, and before the card, so the card stays
                // undimmed above it.
                if (isInputFocused) {
                    Box(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.6f))
                            .fillMaxSize()
                            .constrainAs(overlay) {
                                centerTo(parent)
                            }
                    )
                }

                // Read here because constrainAs blocks are not composable and cannot read the
                // theme themselves.
                val padding40 = PuraTheme.globalDimens.padding40
                // Lets the map reach under the card's rounded corners
                Box(
                    modifier = Modifier.constrainAs(mapBottomAnchor) {
                        top.linkTo(card.top, margin = padding40)
                    }
                )

                // Recomputed on every recomposition from the animation's current value, so each
                // animation frame moves the guideline and the card with it.
                val cardTopGuideline = createGuidelineFromBottom(cardTopGuidelineAnim.value)
                // Only the top corners are rounded. The bottom corners meet the screen edge.
                val shape = RoundedCornerShape(
                    topStart = PuraTheme.globalDimens.cornerRadiusXXXlarge,
                    topEnd = PuraTheme.globalDimens.cornerRadiusXXXlarge
                )
                // The order of the modifiers matters. shadow comes before clip so the shadow is
                // not cut off, background comes after clip so the white fill follows the rounded
                // shape, and animateContentSize smooths height changes when the body switches
                // between states.
                Column(
                    modifier = Modifier
                        .shadow(PuraTheme.globalDimens.elevation16, shape)
                        .clip(shape)
                        // Keeps taps on the card from reaching the map below
                        .clickable(interactionSource = null, indication = null) {}
                        .background(colorResource(R.color.white))
                        .animateContentSize()
                        .constrainAs(card) {
                            top.linkTo(cardTopGuideline)
                            bottom.linkTo(parent.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                            width = Dimension.fillToConstraints
                            // ContentState stretches the card from the guideline to the
                            // bottom, so the suggestion list has a bounded height to fill. Other
                            // states wrap their content. verticalBias 1 keeps a shorter card
                            // pinned to the bottom edge.
                            height = if (uiState is ContentState) {
                                Dimension.fillToConstraints
                            } else {
                                Dimension.preferredWrapContent
                            }
                            verticalBias = 1f
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The spacing and drag indicator appear in every state, so a state matched by
                    // no branch below shows only this strip.
                    Spacer(Modifier.height(PuraTheme.globalDimens.bottomSheetDragIndicatorTopSpaceHeight))
                    BottomSheetDragIndicator()
                    Spacer(Modifier.height(PuraTheme.globalDimens.bottomSheetDragIndicatorBottomSpaceHeight))

                    // Each branch changes the body's callbacks into screen events.
                    // ChangingLocation is drawn here only if it matches one of these types.
                    when (uiState) {
                        is ContentState -> {
                            // The input's focus changes go to isInputFocused through
                            // onFocusChanged, which drives both the guideline target and the
                            // overlay. Closing the search sends Dismissed.
                            SearchLocationContent(
                                state = uiState,
                                onSearchQueryChanged = { query ->
                                    onSetupScreenEvent(SearchQueryChanged(query))
                                },
                                onPredictionSelected = { prediction ->
                                    onSetupScreenEvent(PredictionSelected(prediction))
                                },
                                onCoordinatesSelected = { coordinates ->
                                    onSetupScreenEvent(CoordinatesSelected(coordinates))
                                },
                                onCloseClick = { onSetupScreenEvent(Dismissed) },
                                isInputFocused = isInputFocused,
                                onFocusChanged = { isInputFocused = it },
                                onLogEvent = onLogEvent,
                            )
                        }
                        is ConfirmedLocationState -> {
                            // Confirm sends Refresh with the state's location, which handleEvent
                            // turns into a save. Adjust range sends NoChange, which handleEvent
                            // routes to onAdjustRange.
                            LocationSelectedContent(
                                state = uiState,
                                onConfirm = { onSetupScreenEvent(Refresh(uiState.location)) },
                                onChangeLocation = { onSetupScreenEvent(EditLocation) },
                                onAdjustRange = { onSetupScreenEvent(NoChange) },
                                onLogEvent = onLogEvent,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        is AdjustRange -> AdjustRangeContent(
                            state = uiState,
                            onRadiusSelected = { radius ->
                                onSetupScreenEvent(RadiusChanged(radius))
                            },
                            onRadiusPicked = { radius ->
                                onSetupScreenEvent(
                                    RadiusSelected(
                                        location = uiState.location,
                                        radius = radius
                                    )
                                )
                            },
                            onCancel = { onSetupScreenEvent(Back) },
                            onLogEvent = onLogEvent,
                        )
                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * Preview that renders a themed 100dp spacer above a translucent red box that fills the rest of
 * the space. It does not compose the screen content.
 */
@Preview(showBackground = true)
@Composable
fun AwayModeLocationSetupContentPreview(modifier: Modifier = Modifier) {
    PuraTheme {
        Column {
            Spacer(Modifier.height(100.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.Red.copy(alpha = 0.6f))
            )
        }
    }
}

/**
 * Stateful entry point. It connects the ViewModel's state, the success side effects and back
 * handling to AwayModeLocationSetupContent. diffuserId and locationSetupAction stay fixed for the
 * life of the call and are passed into every event.
 */
@Composable
fun AwayModeLocationSetupScreen(
    diffuserId: String,
    diffuserModel: DiffuserModel,
    locationSetupAction: AwayModeLocationSetupAction,
    onLocationUpdated: (DiffuserLocation, Boolean) -> Unit,
    onCloseClick: () -> Unit,
    snackbarViewModel: AwayModeSnackbarViewModel,
    viewModel: AwayModeLocationSetupViewModel = koinViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, so no state updates reach this
    // screen while it is stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a new observer and the old one is removed
    // on dispose.
    DisposableEffect(lifecycleOwner) {
        // A lifecycle replays the events needed to reach its current state to a newly added
        // observer. Adding this observer to an owner that is already created therefore still calls
        // initViewModel once for that owner.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                viewModel.initViewModel(locationSetupAction.currentLocation)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    val context = LocalContext.current
    // Runs again whenever the state value changes, so each distinct success state sends one
    // snackbar and one onLocationUpdated. A state equal to the previous one does not restart the
    // effect.
    LaunchedEffect(uiState, context) {
        val currentState = uiState
        if (currentState is ConfirmedLocationState && currentState.isSuccess) {
            // Used as an expression, so this when must cover every action type. Adding a new type
            // requires choosing its message here.
            val message = when (locationSetupAction.actionType) {
                AwayModeLocationSetupActionType.SETUP_LOCATION -> R.string.away_mode_location_setup_confirmation_snackbar_message
                AwayModeLocationSetupActionType.ADJUST_RANGE,
                AwayModeLocationSetupActionType.CHANGE_LOCATION -> R.string.away_mode_location_update_confirmation_snackbar_message
            }
            // The message is resolved through the current context before it is sent. The snackbar
            // is shown before the caller hears about the update.
            snackbarViewModel.sendMessage(context.getString(message), SnackbarDuration.Short)
            onLocationUpdated(
                currentState.location,
                locationSetupAction.activateAwayMode
            )
        } else if (currentState is AdjustRange) {
            // A saved range is reported through isSuccess on AdjustRange instead of
            // ConfirmedLocationState, and it uses the update message.
            if (currentState.isSuccess) {
                // The AdjustRange success always uses the update message, whatever the action
                // type.
                snackbarViewModel.sendMessage(
                    context.getString(R.string.away_mode_location_update_confirmation_snackbar_message),
                    SnackbarDuration.Short
                )
                onLocationUpdated(
                    currentState.location,
                    locationSetupAction.activateAwayMode
                )
            }
        }
    }
    // Decides what a back press does from the state at the moment of the press. While the search
    // input is focused, the BackHandler in SearchLocationContent is registered later and enabled,
    // so it handles back first.
    BackHandler {
        when (uiState) {
            is ChangingLocation, is AdjustRange -> {
                // This mirrors the Back event in handleEvent. In the ADJUST_RANGE flow the screen
                // closes, and in the other flows it returns to the confirmed location.
                if (locationSetupAction.actionType == AwayModeLocationSetupActionType.ADJUST_RANGE) {
                    onCloseClick()
                } else {
                    viewModel.onGoBackToLocationSelected()
                }
            }
            is ConfirmedLocationState -> viewModel.onGoBackToLocationSearch()
            else -> onCloseClick()
        }
    }
    PuraTheme {
        // Every card event passes through handleEvent together with this call's diffuserId and
        // action. Button taps are logged through the ViewModel's logEvent.
        AwayModeLocationSetupContent(
            uiState = uiState,
            diffuserModel = diffuserModel,
            onSetupScreenEvent = { screenEvent ->
                handleEvent(
                    model = viewModel,
                    diffuserId = diffuserId,
                    locationSetupAction = locationSetupAction,
                    screenEvent = screenEvent,
                    onCloseClick = onCloseClick
                )
            },
            onCloseClick = onCloseClick,
            onLogEvent = viewModel::logEvent,
            modifier = Modifier.fillMaxSize()
        )

        ViewModelMessageHandler(viewModel)
    }
}

/**
 * Maps each screen event to exactly one ViewModel call or to onCloseClick. diffuserId is passed
 * only to the calls that search, select or save, and the action type decides what RadiusSelected,
 * Back and Refresh do.
 */
private fun handleEvent(
    model: AwayModeLocationSetupViewModel,
    diffuserId: String,
    screenEvent: AwayModeLocationSetupScreenEvent,
    locationSetupAction: AwayModeLocationSetupAction,
    onCloseClick: () -> Unit,
) {
    when (screenEvent) {
        is SearchQueryChanged -> {
            // Every change to the query is forwarded with the diffuser id. Any throttling of
            // searches is left to the ViewModel.
            model.onNewSearchQuery(
                diffuserId,
                screenEvent.query
            )
        }

        is PredictionSelected -> {
            model.onLocationPredictionSelected(
                diffuserId,
                screenEvent.locationPrediction
            )
        }

        is CoordinatesSelected -> {
            // Uses the coordinates taken from the state when the button was shown.
            model.onUseCurrentLocation(
                diffuserId,
                screenEvent.coordinates
            )
        }

        is EditLocation -> {
            model.onChangeLocation()
        }

        is RadiusChanged -> {
            // Passes only the radius, with no diffuser id. This is the step where a toggle is
            // chosen before it is committed.
            model.onNewLocationRange(screenEvent.locationRadius)
        }

        is RadiusSelected -> {
            // Only ADJUST_RANGE saves at once, using the event's location and activateAwayMode.
            // In the other flows only the radius goes to onUpdateLocationRange, and the event's
            // location is unused.
            if (locationSetupAction.actionType == AwayModeLocationSetupActionType.ADJUST_RANGE) {
                // Saves at once with the event's location and the action's activateAwayMode.
                // Success comes back as AdjustRange.isSuccess, which the screen's effect reports.
                model.onSaveNewLocationRange(
                    diffuserId,
                    screenEvent.radius,
                    screenEvent.location,
                    locationSetupAction.activateAwayMode
                )
            } else {
                model.onUpdateLocationRange(screenEvent.radius)
            }
        }

        is Back -> {
            if (locationSetupAction.actionType == AwayModeLocationSetupActionType.ADJUST_RANGE) {
                onCloseClick()
            } else {
                model.onGoBackToLocationSelected()
            }
        }

        is Refresh -> {
            // The last argument is true only for SETUP_LOCATION. CHANGE_LOCATION and ADJUST_RANGE
            // pass false.
            model.onSaveNewLocation(
                diffuserId,
                locationSetupAction.activateAwayMode,
                screenEvent.location,
                locationSetupAction.actionType == AwayModeLocationSetupActionType.SETUP_LOCATION
            )
        }

        is NoChange -> {
            model.onAdjustRange()
        }

        is Dismissed -> {
            // Sent when the focused search is closed through the back arrow or a back press. It
            // stops the search for this diffuser.
            model.onStopLocationSearch(diffuserId)
        }
    }
}

/**
 * FilledButton with no horizontal padding whose content is ButtonTextOrProgressIndicator, with
 * loading passed through and a white color. Callers pass enabled = !loading to block repeat taps.
 */
@Composable
private fun FilledButtonWithLoading(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false
) {
    FilledButton(
        onClick = onClick,
        horizontalPadding = 0.dp,
        enabled = enabled
    ) {
        ButtonTextOrProgressIndicator(
            text,
            loading,
            colorResource(R.color.white)
        )
    }
}

/**
 * Centered spinner in the theme's text color. Its size and stroke come from theme dimensions, and
 * the caller's modifier sets the space it is centered in.
 */
@Composable
private fun LoadingIndicator(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(PuraTheme.globalDimens.progressBarSizeXxsmall),
            color = PuraTheme.colors.textPrimary,
            strokeWidth = PuraTheme.globalDimens.progressBarThicknessMedium
        )
    }
}

/**
 * Card body for ConfirmedLocationState: a header and message, the formatted address with a change
 * link, a confirm button that shows progress while saving, and an adjust-range button. Each button
 * logs its text under the confirmation screen before it acts.
 */
@Composable
private fun LocationSelectedContent(
    state: ConfirmedLocationState,
    onConfirm: () -> Unit,
    onChangeLocation: () -> Unit,
    onAdjustRange: () -> Unit,
    onLogEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    val screen = AwayMode.LocationConfirmationScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(
        screenEvent = screen,
        lifecycleOwner = LocalLifecycleOwner.current
    )
    Column(
        Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding40
            )
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.away_mode_set_diffuser_location_header),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = PuraTheme.globalDimens.paddingSmall,
                    bottom = dimensionResource(R.dimen.away_mode_search_location_header_bottom_padding)
                ),
            style = PuraTheme.typography.bodyXLarge
        )
        Text(
            text = stringResource(R.string.away_mode_set_diffuser_location_message),
            style = PuraTheme.typography.bodySmall
        )
        // The padding is applied twice on purpose. The first padding is outer spacing, then clip
        // and background paint the cream rounded box, and the second padding insets the content
        // inside that box.
        Row(
            modifier = Modifier
                .padding(
                    top = PuraTheme.globalDimens.paddingNormal,
                    bottom = PuraTheme.globalDimens.paddingXlarge
                )
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge))
                .background(colorResource(R.color.cream))
                .fillMaxWidth()
                .padding(
                    start = PuraTheme.globalDimens.paddingNormal,
                    top = PuraTheme.globalDimens.paddingNormal,
                    end = PuraTheme.globalDimens.paddingNormal,
                    bottom = PuraTheme.globalDimens.paddingNormal
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_location_new),
                contentDescription = "",
                modifier = Modifier.size(dimensionResource(R.dimen.away_mode_set_diffuser_location_icon_size))
            )
            Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmall))
            // The address is built from the location's details and coordinates and cut to three
            // lines with an ellipsis. weight(1f) lets it shrink so the change link beside it keeps
            // its full width.
            Text(
                AddressFormatter.formatAddress(state.location.details, state.location.coordinates),
                modifier = Modifier.weight(1f),
                style = PuraTheme.typography.bodySmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )

            val changeLocation = stringResource(R.string.away_mode_set_diffuser_location_change_btn)
            // clickable comes before padding, so the padded area around the link text can also be
            // tapped.
            Box(
                modifier = Modifier
                    .clickable {
                        onLogEvent(
                            DefaultButtonTappedEvent(
                                source = screen,
                                buttonText = changeLocation
                            )
                        )
                        onChangeLocation()
                    }
                    .padding(
                        start = PuraTheme.globalDimens.paddingSmallPlus,
                        end = PuraTheme.globalDimens.paddingSmall,
                        bottom = PuraTheme.globalDimens.paddingNormal
                    )
            ) {
                UnderlinedButtonTextNew(
                    text = changeLocation,
                    style = PuraTheme.typography.bodySmallSemiBold
                )
            }
        }

        val btnConfirmStr = stringResource(R.string.away_mode_set_diffuser_location_confirm_btn)

        // Disabled while state.isSaving, so the Refresh save cannot be sent twice while one is in
        // progress.
        FilledButtonWithLoading(
            text = btnConfirmStr,
            onClick = {
                onLogEvent(
                    DefaultButtonTappedEvent(
                        source = screen,
                        buttonText = btnConfirmStr
                    )
                )
                onConfirm()
            },
            enabled = !state.isSaving,
            loading = state.isSaving,
        )

        Spacer(Modifier.height(PuraTheme.globalDimens.padding12))

        val adjustRangeStr = stringResource(R.string.away_mode_set_diffuser_location_adjust_range_btn)
        TextButton(
            onClick = {
                onLogEvent(
                    DefaultButtonTappedEvent(
                        source = screen,
                        buttonText = adjustRangeStr
                    )
                )
                onAdjustRange()
            },
            horizontalPadding = 0.dp
        ) {
            Text(text = stringResource(R.string.away_mode_set_diffuser_location_adjust_range_btn))
        }
    }
}

/**
 * Puts a spacer above the suggestion list. The list fills the remaining height of the card.
 */
@Composable
private fun LocationSuggestions(
    predictedLocations: List<LocationPrediction>,
    onAddressClick: (LocationPrediction) -> Unit
) {
    Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
    // fillMaxHeight lets the list take the height that fillToConstraints gives the card in
    // ContentState.
    SearchLocationSuggestions(
        predictedLocations,
        onAddressClick,
        Modifier.fillMaxHeight()
    )
}

/**
 * Lazily lists the predictions with bottom content padding so the last row can scroll clear of the
 * card edge. Tapping anywhere on a row's box sends that prediction.
 */
@Composable
fun SearchLocationSuggestions(
    predictedLocations: List<LocationPrediction>,
    onAddressClick: (LocationPrediction) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(
            bottom = PuraTheme.globalDimens.paddingLarge
        )
    ) {
        items(predictedLocations) { locationPrediction ->
            Box(
                modifier = Modifier.clickable {
                    onAddressClick(locationPrediction)
                }
            ) {
                // Primary and secondary text are joined with a comma and a space. For example, "A"
                // and "B" render as "A, B".
                Text(text = "${locationPrediction.primaryText}, ${locationPrediction.secondaryText}")
            }
        }
    }
}

/**
 * Text input row. While isSearching is true a back arrow that calls onClear appears before the
 * input, and the start padding shrinks so the input starts next to the arrow.
 */
@Composable
private fun SearchInputRow(
    query: String,
    isSearching: Boolean,
    onQueryChanged: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    onClear: () -> Unit
) {
    val inputStartPadding = if (isSearching) {
        PuraTheme.globalDimens.paddingSmallPlus
    } else {
        PuraTheme.globalDimens.paddingLarge
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (isSearching) {
            IconButton(
                onClick = onClear
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null
                )
            }
        }
        // Arguments are positional. Query, change callback, modifier, focus callback and label
        // must stay in the order SearchTextInput declares.
        SearchTextInput(
            query,
            onQueryChanged,
            Modifier.padding(
                start = inputStartPadding,
                end = PuraTheme.globalDimens.paddingLarge
            ),
            onFocusChanged,
            stringResource(R.string.away_mode_search_location_input_label),
            contentDescription = stringResource(R.string.cd_search_location_input_field)
        )
    }
}

/**
 * Close button drawn on a translucent white circle at the top-end corner. Taps go through a
 * remembered debouncer before onClick runs.
 */
@Composable
private fun SearchLocationCloseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val circleRadius = dimensionResource(R.dimen.top_navigation_bar_button_bg_circle_radius)
    val circleColor = colorResource(R.color.white).copy(alpha = 0.85f)
    val debouncer = rememberClickDebouncer()
    // Fills its constrained area and aligns the button to the top end inside the padding. The
    // caller's modifier, which holds the constraints, is chained last.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                top = PuraTheme.globalDimens.paddingNormal,
                end = PuraTheme.globalDimens.paddingNormal
            )
            .then(modifier),
        contentAlignment = Alignment.TopEnd
    ) {
        CloseButton(
            { debouncer.debounce(onClick) },
            Modifier.drawBehind {
                // The radius is converted to pixels inside the draw scope, and the circle is
                // centered on the button's bounds.
                drawCircle(color = circleColor, radius = circleRadius.toPx())
            },
            PuraTheme.colors.onSurface
        )
    }
}

/**
 * Card body for ContentState. Whether the input is focused decides the layout: unfocused shows the
 * header, input and an optional current-location button, while focused shows only the input and
 * the suggestions or a spinner.
 */
@Composable
private fun SearchLocationContent(
    state: ContentState,
    onSearchQueryChanged: (String) -> Unit,
    onPredictionSelected: (LocationPrediction) -> Unit,
    onCoordinatesSelected: (Coordinates) -> Unit,
    onCloseClick: () -> Unit,
    isInputFocused: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    onLogEvent: ((AnalyticsEvent) -> Unit)
) {
    // Every button here is logged under the location setup screen.
    val screen = AwayMode.LocationSetupScreen(AnalyticsAppFlow.AWAY_MODE_V2)
    AnalyticsScreenLog(
        screenEvent = screen,
        lifecycleOwner = LocalLifecycleOwner.current
    )
    // onClear removes focus from the text field before it reports the close, so both the arrow and
    // the back press leave search mode the same way.
    val focusManager = LocalFocusManager.current
    val onClear = {
        focusManager.clearFocus()
        onCloseClick()
    }
    // Enabled only while the input is focused, so at other times back presses go to the
    // screen-level handler.
    BackHandler(enabled = isInputFocused) {
        onClear()
    }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (!isInputFocused) {
            SearchLocationHeader()
        }
        // While the state is loading, a spinner replaces the input and everything below it.
        if (state.isLoading) {
            LoadingIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = PuraTheme.globalDimens.paddingLarge)
            )
        } else {
            SearchInputRow(
                query = state.searchQuery,
                isSearching = isInputFocused,
                onQueryChanged = onSearchQueryChanged,
                onFocusChanged = onFocusChanged,
                onClear = onClear,
            )
            if (!isInputFocused) {
                // The current-location button is shown only when the state has coordinates, and
                // only while the input is unfocused. It sends the coordinates captured at this
                // point.
                state.coordinates?.let { coordinates ->
                    Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
                    UseCurrentLocationButton(
                        onClick = { onCoordinatesSelected(coordinates) },
                        onButtonTapped = { buttonText ->
                            onLogEvent(
                                DefaultButtonTappedEvent(
                                    source = screen,
                                    buttonText = buttonText
                                )
                            )
                        }
                    )
                }
            } else {
                // While isSearching is true a spinner takes the list's place. An empty
                // predictions list renders no rows.
                if (!state.isSearching) {
                    Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
                    LocationSuggestions(
                        predictedLocations = state.predictions,
                        onAddressClick = onPredictionSelected
                    )
                } else {
                    // fillMaxSize makes the spinner take the space the list would use, centered in
                    // the stretched ContentState card.
                    LoadingIndicator(
                        modifier = Modifier
                            .fillMaxSize()
                    )
                }
            }
        }
    }
}

/**
 * Header text with horizontal padding of its own, since SearchLocationContent's column has none.
 * It is hidden while the input is focused.
 */
@Composable
private fun SearchLocationHeader() {
    Text(
        text = stringResource(R.string.away_mode_search_location_header),
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmall,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = dimensionResource(R.dimen.away_mode_search_location_header_bottom_padding)
            ),
        style = PuraTheme.typography.bodyXLarge
    )
}

/**
 * Text button with an icon and a label. It reports the label through onButtonTapped before it runs
 * onClick, so the tap is logged before the location is used.
 */
@Composable
private fun UseCurrentLocationButton(
    onClick: () -> Unit,
    onButtonTapped: (String) -> Unit
) {
    val label = stringResource(R.string.away_mode_search_location_use_current)
    val contentDescription =
        stringResource(R.string.cd_use_current_location_btn)
    TextButton(
        onClick = {
            onButtonTapped(label)
            onClick()
        }
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(
                PuraTheme.globalDimens.paddingSmall
            )
        ) {
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.ic_current_location),
                contentDescription = contentDescription
            )
            Text(
                text = label,
                style = PuraTheme.typography.bodySmallSemiBold
            )
        }
    }
}
