/*
 * Shows a full-screen overlay for one diffuser bay. It redraws the bay's fragrance image at the
 * screen position passed in, places a row of 1, 2 and 4 hour timer buttons next to it, and
 * captions it with the fragrance name. BayQuickActionsScreen owns the view model and starts and
 * stops its data observation with the lifecycle. It reacts to the timer request state: a conflict
 * opens a bottom sheet of the reported type, and a success dismisses the screen.
 * BayQuickActionsContent works out the positions from the bay coordinates, while ButtonsRow and
 * TimerButton keep their own click state, which disables the buttons after a tap until the request
 * state leaves Loading.
 */
package com.daldevio.android.diffuserlist.quickactions

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.daldevio.android.R
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Length of the press effect, used as the delay before a pressed button turns into a spinner and
 * before the row clears its clicked flag.
 */
private const val BUTTON_CLICK_EFFECT_LENGTH_MS = 150L

/**
 * Lays the overlay out in pixel coordinates taken from the bay icon, converted to dp with the
 * current density. Row offsets: vertically, the buttons go below the bay when its top is under the
 * minimum top, otherwise above it. For example, with a top of 40dp and a minimum of 100dp, the row
 * starts at the bay bottom plus the bottom offset. Horizontally, the first bay aligns the row to
 * its left edge, and other bays center the row on the bay.
 */
@Composable
private fun BayQuickActionsContent(
    bayIconCoordinates: BayCoordinates,
    bayType: DiffuserBayType,
    diffuser: HomeDiffuser,
    timerRequestState: TimerRequestState,
    isTimerRequestCompleted: Boolean,
    onRequestTimer: (Duration) -> Unit,
    onDismiss: () -> Unit
) {
    // Same scrim colour and alpha as the screen uses when no sheet is shown, so the overlay and
    // the dialog background match.
    val backgroundColor = colorResource(R.color.status_info_bar_background).copy(alpha = 0.85f)
    val bayImageSize = AppTheme.dimens.quickActionBayImageSize
    // Space between the bay image frame and the bay itself
    val bayPadding = if (FeatureFlags.Remote.isFueM3ChangesEnabled()) {
        (bayImageSize - dimensionResource(R.dimen.diffuser_list_item_bay_full_size_large)) / 2
    } else {
        (bayImageSize - dimensionResource(R.dimen.diffuser_list_item_bay_full_size_normal)) / 2
    }
    // The unclicked size sets the horizontal centering, and the clicked size is the row height
    // used when the row sits above the bay.
    val buttonSize = dimensionResource(R.dimen.diffuser_list_quick_action_button_size)
    val clickedButtonSize = dimensionResource(R.dimen.diffuser_list_quick_action_clicked_button_size)
    val buttonsSpaceWidth = dimensionResource(R.dimen.diffuser_list_quick_buttons_space_width)
    // The scrim fills the screen, and any tap that no child consumes closes the whole screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onDismiss() }
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        val density = LocalDensity.current
        val screenHeight = screenHeightDp()
        // Place the buttons below the bay when there is not enough room above it
        val buttonsOffsetY = if (with(density) { bayIconCoordinates.top.toDp() } < AppTheme.dimens.quickActionButtonsMinTop) {
            with(density) { bayIconCoordinates.bottom.toDp() } + AppTheme.dimens.quickActionButtonsBottomOffset
        } else {
            // Subtracting the clicked button size, which is the row height, makes the row end the
            // top offset above the bay instead of overlapping it.
            with(density) { bayIconCoordinates.top.toDp() } - AppTheme.dimens.quickActionButtonsTopOffset - clickedButtonSize
        }
        val buttonsOffsetX = if (bayType == DiffuserBayType.FIRST_BAY) {
            with(density) { bayIconCoordinates.left.toDp() } - AppTheme.dimens.firstBayButtonsOffset - bayPadding
        } else {
            // Three buttons and two gaps span 3 buttons plus 2 gaps, so going back 1.5 buttons and
            // one gap from the bay centre centres the row. For example, with the centre at 200dp,
            // 48dp buttons and 8dp gaps, the row starts at 200 - 8 - 72 = 120dp.
            with(density) { (abs(bayIconCoordinates.right + bayIconCoordinates.left) / 2).toDp() } -
                buttonsSpaceWidth - buttonSize * 1.5f
        }
        // True when the bay bottom is no lower than the screen height minus the bottom margin. It
        // decides where the fragrance name is placed.
        val hasSpaceBelow = with(density) { bayIconCoordinates.bottom.toDp() } <=
            screenHeight.dp - AppTheme.dimens.fragranceOverlayBottomMargin
        // The padding is the bay's own position less bayPadding, so an image frame bayPadding
        // wider on each side sits centred over the original bay.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(AppTheme.dimens.bayCornerRadius))
                .padding(
                    start = with(density) { bayIconCoordinates.left.toDp() } - bayPadding,
                    top = with(density) { bayIconCoordinates.top.toDp() } - bayPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When the bay has no fragrance the data is null, and the non-success branches below
            // still show a colour fill.
            val imageRequest = ImageRequest.Builder(LocalContext.current)
                .data(diffuser.bays[bayType]?.fragrance?.imageUrl)
                .build()
            // A colour of 0 becomes fully transparent, so a missing fragrance shows only the
            // border.
            SubcomposeAsyncImage(
                model = imageRequest,
                contentDescription = diffuser.bays[bayType]?.fragrance?.description ?: "",
                modifier = Modifier
                    .size(bayImageSize)
                    .clip(RoundedCornerShape(AppTheme.dimens.bayCornerRadius))
                    .border(
                        dimensionResource(R.dimen.diffuser_list_item_fragrance_img_border_width),
                        colorResource(R.color.diffuser_list_item_fragrance_img_border),
                        RoundedCornerShape(AppTheme.dimens.bayCornerRadius),
                    )
                    .background(Color(diffuser.bays[bayType]?.fragrance?.color ?: 0)),
            ) {
                // Loading and every non-success state draw the same fragrance colour fill, and
                // only a successful load shows the image.
                when (painter.state) {
                    is AsyncImagePainter.State.Loading -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(diffuser.bays[bayType]?.fragrance?.color ?: 0)),
                        ) {}
                    }

                    is AsyncImagePainter.State.Success -> {
                        Image(painter = painter, contentDescription = contentDescription)
                    }

                    else -> {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(diffuser.bays[bayType]?.fragrance?.color ?: 0)),
                        ) {}
                    }
                }
            }
        }
        // Whenever isTimerRequestCompleted flips, ButtonsRow is created anew, so its remembered
        // clicked and enabled flags and each button's loading spinner start fresh.
        key(isTimerRequestCompleted) {
            ButtonsRow(
                offsetX = buttonsOffsetX,
                offsetY = buttonsOffsetY,
                onRequestedTimer = onRequestTimer,
                timerRequestState = timerRequestState,
            )
        }
        // Drawn last in the Box, so the caption is layered over the scrim, image and buttons.
        FragranceNameOverlay(
            fragranceName = diffuser.bays[bayType]?.fragrance?.description ?: "",
            hasFragranceStatus = hasSpaceBelow,
        )
    }
}

/**
 * Places the three timer buttons at the given offsets. It holds one shared enabled flag, so a tap
 * on any button disables all three. They are enabled again only when the request state changes to
 * something other than Loading, or when the caller's key recreates the row.
 */
@Composable
fun ButtonsRow(
    offsetX: Dp,
    offsetY: Dp,
    onRequestedTimer: (Duration) -> Unit,
    timerRequestState: TimerRequestState
) {
    val clickedButtonSize = dimensionResource(R.dimen.diffuser_list_quick_action_clicked_button_size)
    val buttonsSpaceWidth = dimensionResource(R.dimen.diffuser_list_quick_buttons_space_width)
    // Shrink the buttons on tall, narrow screens
    val scale = if (screenHeight() / screenWidth() > 1.4f) 0.8f else 1.0f
    var isButtonClicked by remember { mutableStateOf(false) }
    var areButtonsEnabled by remember { mutableStateOf(true) }
    // Runs at first composition and on each state change. Since it does nothing while Loading,
    // buttons disabled by a tap stay disabled through the request.
    LaunchedEffect(timerRequestState) {
        if (timerRequestState !is TimerRequestState.Loading) {
            areButtonsEnabled = true
        }
    }
    // A tap sets isButtonClicked, which disables every button at once. After the effect length the
    // flag is cleared, and the rerun for false does nothing.
    LaunchedEffect(isButtonClicked) {
        if (isButtonClicked) {
            areButtonsEnabled = false
            delay(BUTTON_CLICK_EFFECT_LENGTH_MS)
            isButtonClicked = !isButtonClicked
        }
    }
    // The count is passed both as the plural quantity and as the format argument, so each label
    // shows its own number.
    val oneHourText = pluralStringResource(R.plurals.quick_action_hours_button, 1, 1)
    val twoHoursText = pluralStringResource(R.plurals.quick_action_hours_button, 2, 2)
    val fourHoursText = pluralStringResource(R.plurals.quick_action_hours_button, 4, 4)
    // Offset comes before scale, so the row is placed first and then shrunk around its own centre.
    Row(
        modifier = Modifier
            .offset(x = offsetX, y = offsetY)
            .height(clickedButtonSize)
            .scale(scale),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // TimerButton calls this lambda from its press effect, not directly from the tap. The
        // order is: the row flag is set, which disables the buttons, then the chosen duration is
        // sent.
        TimerButton(
            timerDescription = oneHourText,
            isEnabled = areButtonsEnabled,
            onTimerRequest = {
                isButtonClicked = true
                onRequestedTimer(1.hours)
            },
        )
        Spacer(Modifier.width(buttonsSpaceWidth))
        TimerButton(
            timerDescription = twoHoursText,
            isEnabled = areButtonsEnabled,
            onTimerRequest = {
                isButtonClicked = true
                onRequestedTimer(2.hours)
            },
        )
        Spacer(Modifier.width(buttonsSpaceWidth))
        TimerButton(
            timerDescription = fourHoursText,
            isEnabled = areButtonsEnabled,
            onTimerRequest = {
                isButtonClicked = true
                onRequestedTimer(4.hours)
            },
        )
    }
}

/**
 * One circular timer button. A tap only sets pressedState. The effect then sends the request and
 * shows the pressed look for the effect length, after which the button switches to a spinner. The
 * spinner is cleared when isEnabled turns true again, which the row does once the request is no
 * longer Loading.
 */
@Composable
private fun TimerButton(
    timerDescription: String,
    isEnabled: Boolean,
    onTimerRequest: () -> Unit,
) {
    // pressedState is used to animate a button press
    var pressedState by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    // Reacts only to changes of isEnabled, so the spinner stays until the row re-enables the
    // buttons.
    LaunchedEffect(isEnabled) {
        if (isEnabled && isLoading) {
            isLoading = false
        }
    }
    // The request is sent before the delay, and the spinner only appears after the pressed
    // animation has finished.
    LaunchedEffect(pressedState) {
        if (pressedState) {
            onTimerRequest()
            delay(BUTTON_CLICK_EFFECT_LENGTH_MS)
            isLoading = true
            pressedState = !pressedState
        }
    }

    val buttonSize = dimensionResource(R.dimen.diffuser_list_quick_action_button_size)
    // Loading takes priority over pressed, so the spinner always has the faint white fill.
    val backgroundColor = if (isLoading) {
        Color.White.copy(alpha = 0.2f)
    } else if (pressedState) {
        Color.White
    } else {
        Color.Transparent
    }
    val textColor = if (pressedState) Color.Black.copy(alpha = 0.75f) else Color.White
    // Content is chosen from showProgress rather than isLoading, so the outgoing content keeps its
    // old form while the two fade.
    Crossfade(targetState = isLoading) { showProgress ->
        Column(
            modifier = Modifier
                .size(buttonSize)
                .scale(if (pressedState) 1.1f else 1.0f)
                .clip(CircleShape)
                .border(dimensionResource(R.dimen.border_1), Color.White, CircleShape)
                .background(backgroundColor)
                .clickable(
                    interactionSource = null,
                    indication = null,
                    enabled = isEnabled,
                ) {
                    // With indication null there is no ripple, and the only press feedback is the
                    // white fill, dark text and 1.1 scale.
                    pressedState = true
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (showProgress) {
                CircularProgressIndicator(
                    modifier = Modifier.size(AppTheme.dimens.progressIndicatorSize),
                    color = AppTheme.colors.accent,
                    strokeWidth = AppTheme.dimens.progressStrokeWidth,
                )
            } else {
                Text(
                    text = timerDescription,
                    color = textColor,
                    style = AppTheme.typography.button,
                )
            }
        }
    }
}

/**
 * Fills the screen and places the fragrance name, centred. When hasFragranceStatus is true, a
 * weighted spacer pushes the name down onto a bottom-aligned block above a gap the height of the
 * bay image, with at most 2 lines. Otherwise the name sits just below the top space with up to 3
 * lines.
 */
@Composable
private fun FragranceNameOverlay(
    fragranceName: String,
    hasFragranceStatus: Boolean,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(AppTheme.dimens.fragranceOverlayTopSpace))
        if (hasFragranceStatus) {
            Spacer(
                modifier = Modifier
                    .weight(1f, fill = true)
                    .fillMaxSize(),
            )
        }
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .padding(horizontal = AppTheme.dimens.fragranceOverlayHorizontalPadding),
            verticalArrangement = if (hasFragranceStatus) Arrangement.Bottom else Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = fragranceName,
                color = Color.White,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (hasFragranceStatus) 2 else 3,
                style = AppTheme.typography.caption,
            )
        }
        Spacer(modifier = Modifier.height(AppTheme.dimens.quickActionBayImageSize))
    }
}

/**
 * Entry point for the quick actions. The view model is keyed by the diffuser id and built with its
 * id, serial number and the bay. Dismissal always runs through onDismissScreen, which hides the
 * sheet, resets the request state and then calls onDismiss.
 */
@Composable
fun BayQuickActionsScreen(
    quickActionBayIconCoordinates: BayCoordinates,
    quickActionBay: DiffuserBayType,
    diffuser: HomeDiffuser,
    onTurnOffAwayMode: () -> Unit,
    onConflictBottomSheetDisplayed: () -> Unit,
    onDismiss: () -> Unit,
    viewModel: FragranceControlViewModel = koinViewModel(
        key = diffuser.id,
        parameters = { parametersOf(diffuser.id, diffuser.serialNumber, quickActionBay) },
    ),
) {
    val timerRequestState by viewModel.timerRequestState.collectAsStateWithLifecycle()
    val isTimerRequestCompleted by viewModel.isTimerRequestCompleted.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer below is registered once per lifecycle owner. These updated states let it call
    // the current view model's functions instead of the ones captured at registration.
    val currentStartDataObservation by rememberUpdatedState(viewModel::startDataObservation)
    val currentStopDataObservation by rememberUpdatedState(viewModel::stopDataObservation)

    // Observe the diffuser data only while the screen is started
    DisposableEffect(lifecycleOwner) {
        // Start and stop run in the composition's coroutine scope, in the order the lifecycle
        // events arrive.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                coroutineScope.launch {
                    currentStartDataObservation()
                }
            }
            if (event == Lifecycle.Event.ON_STOP) {
                coroutineScope.launch {
                    currentStopDataObservation()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Leaving composition while started delivers no stop event, so stop observing here.
            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // The composition scope is cancelled on dispose, so this stop is launched in the
                // view model's scope, where it can still run.
                viewModel.viewModelScope.launch {
                    currentStopDataObservation()
                }
            }
        }
    }

    // A null value means no sheet. It drives both the sheet visibility and the scrim colour.
    var sheetType by remember { mutableStateOf<QuickActionsSheetType?>(null) }
    val sheetState = rememberQuickActionsSheetState(QuickActionsSheetValue.Hidden, true, true)
    // The hide animation finishes before the type is cleared, so the sheet keeps its content while
    // it slides away.
    val hideSheet = {
        coroutineScope.launch {
            sheetState.hide()
            sheetType = null
        }
    }
    // The caller's onDismiss runs after the sheet hide is launched and the request state is reset.
    val onDismissScreen: () -> Unit = {
        hideSheet()
        viewModel.resetTimerRequestState()
        onDismiss()
    }
    // The type is set before show, so the sheet has content when the animation starts.
    val showSheet: (QuickActionsSheetType) -> Unit = { type ->
        coroutineScope.launch {
            sheetType = type
            sheetState.show()
        }
    }

    // Dismiss the whole screen once the sheet is swiped away
    LaunchedEffect(sheetState.draggableState.targetValue) {
        // Only a drag from Expanded or HalfExpanded towards Hidden counts, so the Hidden state at
        // start never dismisses the screen.
        if ((sheetState.draggableState.currentValue == QuickActionsSheetValue.Expanded ||
                sheetState.draggableState.currentValue == QuickActionsSheetValue.HalfExpanded) &&
            sheetState.draggableState.targetValue == QuickActionsSheetValue.Hidden
        ) {
            onDismissScreen()
        }
    }

    // A conflict tells the caller before opening the sheet of the type it carries. A success
    // closes everything, and other states leave the screen as it is.
    LaunchedEffect(timerRequestState) {
        when (val state = timerRequestState) {
            is TimerRequestState.Conflict -> {
                onConflictBottomSheetDisplayed()
                showSheet(state.sheetType)
            }

            is TimerRequestState.Success -> onDismissScreen()
            else -> Unit
        }
    }

    // After 500ms both flags are reset. Each flip of isTimerRequestCompleted also recreates the
    // buttons row through its key.
    LaunchedEffect(isTimerRequestCompleted) {
        if (isTimerRequestCompleted) {
            delay(500L)
            viewModel.clearTimerRequestCompleted()
            viewModel.resetTimerRequestState()
        }
    }

    FullScreenDialog(onDismissScreen) {
        // Without a sheet the scrim matches the overlay background; with a sheet it uses the
        // accent colour.
        val scrimColor = if (sheetType == null) {
            colorResource(R.color.status_info_bar_background).copy(alpha = 0.85f)
        } else {
            AppTheme.colors.accent
        }
        QuickActionsBottomSheetLayout(
            sheetContent = {
                QuickActionsSheetContent(
                    sheetType = sheetType,
                    timerRequestState = timerRequestState,
                    viewModel = viewModel,
                    onTurnOffAwayMode = onTurnOffAwayMode,
                    onDismiss = onDismissScreen,
                )
            },
            sheetState = sheetState,
            isSheetVisible = sheetType != null,
            scrimColor = scrimColor,
            dismissOnBackPress = true,
        ) {
            BayQuickActionsContent(
                bayIconCoordinates = quickActionBayIconCoordinates,
                bayType = quickActionBay,
                diffuser = diffuser,
                timerRequestState = timerRequestState,
                isTimerRequestCompleted = isTimerRequestCompleted,
                onRequestTimer = { duration ->
                    viewModel.requestTimer(quickActionBay, duration)
                },
                onDismiss = onDismissScreen,
            )
        }
    }
    ViewModelErrorHandler(viewModel)
    ViewModelLoadingHandler(viewModel)
}
