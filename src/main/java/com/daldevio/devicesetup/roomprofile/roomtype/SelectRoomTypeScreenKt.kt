/*
 * Shows the room type step of device setup: a diffuser image over a room background, a wheel of
 * room names and a Next button, all driven by the view model's UI state. SelectRoomTypeScreen
 * collects the state and owns two Animatables, a diffuser factor starting at 1 and an alpha factor
 * starting at 0. Once the state leaves Loading, the two factors run an intro that shrinks and
 * moves the diffuser and fades in the background, top bar and picker. Wheel changes go to the view
 * model as actions. Next resolves the chosen name against the state's rooms before calling out.
 * Back handling and a two-button exit sheet depend on the flow and on showCloseButton.
 */
package com.daldevio.devicesetup.roomprofile.roomtype

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ButtonTappedEvents
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Experiment
import com.daldevio.base.analytics.isOnboarding
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.utility.rememberScrollAwareAction
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.SelectionWheel
import com.daldevio.designsystem.components.VerticalGradientShadow
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.SimpleTwoActionsBottomSheet
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.devicesetup.R
import com.daldevio.devicesetup.utility.getDiffuserImage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.DiffuserAnimationUtils
import unnamed.LocalAnalyticsLogger
import unnamed.roomProfileAppFlowContext

/**
 * Composes the exit sheet around the screen content and wires back handling, analytics and the
 * intro animation to one shared state.
 */
@Composable
fun SelectRoomTypeScreen(
    diffuserModel: DiffuserModel?,
    diffuserId: String,
    onNextClicked: (roomType: String, selectedItem: String, roomName: String) -> Unit,
    onBackButtonClicked: () -> Unit,
    flow: AnalyticsAppFlow,
    showCloseButton: Boolean,
    onExitConfirmed: () -> Unit,
    viewModel: SelectRoomTypeViewModel,
) {
    // Collection is lifecycle aware, so the state stops updating while the screen is below the
    // started state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Any state other than Success becomes null here, and the content below falls back to an empty
    // list, an empty selection and a disabled Next button.
    val uiViewState = uiState as? SelectRoomTypeUIState.Success

    // The factors are remembered, so the header, picker and intro coroutines all read and drive
    // the same two instances across recompositions.
    val animateDiffuserFactor = remember { Animatable(1f) }
    val animateAlphaFactor = remember { Animatable(0f) }

    // Because half expansion is skipped, the exit sheet only moves between hidden and fully shown.
    val exitBottomSheet = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )

    // The screen event comes from the view model's analyticsScreen, so it matches the events
    // logged when buttons are tapped.
    AnalyticsScreenLog(viewModel.analyticsScreen, LocalAnalyticsLogger.current)

    // With no close button outside onboarding, no handler is installed and back falls through to
    // the default behaviour.
    if (flow.isOnboarding()) {
        // Back presses are swallowed during onboarding
        BackHandler {}
    } else if (showCloseButton) {
        // Back opens the exit confirmation rather than leaving straight away, which matches the
        // top bar's back action in SelectRoomTypeSheetContent.
        BackHandler {
            exitBottomSheet.show()
        }
    }

    // Keyed on whether the state is loading, so selection changes do not restart the intro.
    LaunchedEffect(uiState !is SelectRoomTypeUIState.Loading) {
        // uiState is captured when the effect starts, and the effect runs again when the key
        // flips. If the state goes Success, then Loading, then Success, the call repeats but does
        // nothing, because the alpha factor has already reached 1.
        animateAlphaAndDiffuser(
            alphaAnimFactor = animateAlphaFactor,
            uiState = uiState,
            diffuserAnimFactor = animateDiffuserFactor,
        )
    }

    // The exit sheet and the main content share exitBottomSheet, so the back handler, the top bar
    // back action and both sheet buttons all show or hide the same sheet.
    ModalBottomSheetLayout(
        sheetContent = {
            ExitBetaBottomSheet(
                exitBottomSheet = exitBottomSheet,
                onbDeviceSetupDialogId = diffuserId,
                onAcceptExit = onExitConfirmed,
                roomTypeViewModel = viewModel,
            )
        },
        sheetState = exitBottomSheet,
        isDismissible = true,
        sheetGesturesEnabled = true,
    ) {
        // The screen's three-argument callback is narrowed here to a single room name for the
        // content.
        SelectRoomTypeSheetContent(
            diffuserModel = diffuserModel,
            uiViewState = uiViewState,
            animateDiffuserFactor = animateDiffuserFactor,
            animateAlphaFactor = animateAlphaFactor,
            onNextClicked = { rType ->
                viewModel.apply {
                    logEvent(RoomProfileButtonTapped.NextTapped(analyticsScreen, roomType = rType))
                    // Rooms are matched by display name. If no room has that name, both type and
                    // name fall back to empty strings, and only the raw wheel value is passed on
                    // unchanged.
                    val roomTypeDetails = uiViewState?.rooms?.firstOrNull { it.name == rType }
                    // Arguments are (type, selected label, name). For a room found by name, the
                    // second and third arguments are the same string.
                    onNextClicked(roomTypeDetails?.type ?: "", rType, roomTypeDetails?.name ?: "")
                }
            },
            appFlow = flow,
            showCloseButton = showCloseButton,
            exitBottomSheet = exitBottomSheet,
            onBackButtonClicked = onBackButtonClicked,
            roomTypeViewModel = viewModel,
        )
    }

    // Shows the view model's bottom sheet messages on top of this screen.
    ViewModelBottomSheetMessageHandler(
        viewModel = viewModel,
    )
}

/**
 * Confirms or cancels leaving the flow, logging the exit screen and the choice under the room
 * profiles experiment flow.
 */
@Composable
private fun ExitBetaBottomSheet(
    exitBottomSheet: ModalBottomSheetStateWrapper,
    onbDeviceSetupDialogId: String,
    onAcceptExit: () -> Unit,
    roomTypeViewModel: SelectRoomTypeViewModel,
) {
    // The screen object exists only while the sheet is visible. The screen view is logged then,
    // and taps made while it is hidden log nothing.
    val analyticsScreen =
        if (exitBottomSheet.isVisible) Experiment.ExitBetaConfirmationScreen(
            onbDiffuserSetupDialogId = onbDeviceSetupDialogId,
            appFlow = AnalyticsAppFlow.ROOM_PROFILES_EXPERIMENT
        ) else null
    if (analyticsScreen != null) {
        AnalyticsScreenLog(analyticsScreen, LocalAnalyticsLogger.current)
    }
    // Both buttons hide the sheet. Only the primary button then calls onAcceptExit, after the hide
    // call.
    SimpleTwoActionsBottomSheet(
        title = stringResource(R.string.dynamic_experiment_survey_exit_confirmation_title),
        description = stringResource(R.string.dynamic_experiment_survey_exit_confirmation_description),
        primButtonDetails = PrimaryButtonDetails(
            primaryButton = ButtonDetails(
                buttonText = stringResource(R.string.dynamic_experiment_survey_exit_confirmation_primary_button),
                onClick = {
                    analyticsScreen?.let { screen ->
                        roomTypeViewModel.logEvent(
                            ButtonTappedEvents.Experiment.ConfirmExitBetaTapped(
                                screen,
                                onbDiffuserSetupDialogId = onbDeviceSetupDialogId
                            )
                        )
                    }
                    exitBottomSheet.hide()
                    onAcceptExit()
                }
            )
        ),
        secondaryButtonDetails = SecondaryPrimaryButtonDetails(
            secondaryButton = ButtonDetails(
                buttonText = stringResource(R.string.dynamic_experiment_survey_exit_confirmation_secondary_button),
                onClick = {
                    analyticsScreen?.let { screen ->
                        roomTypeViewModel.logEvent(
                            ButtonTappedEvents.Experiment.CancelExitBetaTapped(
                                screen,
                                onbDiffuserSetupDialogId = onbDeviceSetupDialogId
                            )
                        )
                    }
                    exitBottomSheet.hide()
                }
            )
        ),
    )
}

/**
 * Turns the nullable Success state into plain values and picks the back behaviour before handing
 * off to the public content composable.
 */
@Composable
private fun SelectRoomTypeSheetContent(
    diffuserModel: DiffuserModel?,
    uiViewState: SelectRoomTypeUIState.Success?,
    animateDiffuserFactor: Animatable<Float, AnimationVector1D>,
    animateAlphaFactor: Animatable<Float, AnimationVector1D>,
    onNextClicked: (rType: String) -> Unit,
    appFlow: AnalyticsAppFlow,
    showCloseButton: Boolean,
    exitBottomSheet: ModalBottomSheetStateWrapper,
    onBackButtonClicked: () -> Unit,
    roomTypeViewModel: SelectRoomTypeViewModel,
) {
    // Only the room names reach the wheel. Types stay in the state and are resolved again in
    // SelectRoomTypeScreen when Next is tapped.
    val roomLabels = uiViewState?.rooms?.map { it.name } ?: emptyList()
    val selectedRoomName = uiViewState?.selectedRoomName ?: ""
    val showNextButton = uiViewState?.isNextEnabled ?: false
    // This value is passed by position into the showCloset parameter, which decides whether the
    // header draws the status bar strip and the top navigation bar.
    val roomTypeAnalyticsContext = appFlow.roomProfileAppFlowContext

    SelectRoomTypeScreenContent(
        diffuserModel,
        roomLabels,
        selectedRoomName,
        showNextButton,
        animateDiffuserFactor,
        animateAlphaFactor,
        onNextClicked,
        roomTypeAnalyticsContext,
        onBackClicked = {
            if (showCloseButton) {
                exitBottomSheet.show()
            } else {
                // Without a close button, back goes straight to the caller's handler and skips the
                // exit sheet.
                onBackButtonClicked()
            }
        },
        onRoomTypeSelected = roomTypeViewModel::dispatcherViewAction,
    )
}

/**
 * Takes plain values and callbacks instead of a view model, so it can be composed with fixed data.
 */
@Composable
fun SelectRoomTypeScreenContent(
    diffuserModel: DiffuserModel?,
    roomLabels: List<String>,
    selectedRoomName: String,
    showNextButton: Boolean,
    animateDiffuserFactor: Animatable<Float, AnimationVector1D>,
    animateAlphaFactor: Animatable<Float, AnimationVector1D>,
    onNextClicked: (rType: String) -> Unit,
    showCloset: Boolean,
    onBackClicked: () -> Unit,
    onRoomTypeSelected: (SelectRoomTypeViewAction) -> Unit,
) {

    // The Scaffold gives the background colour and the inset padding. Its bottom bar is empty.
    Scaffold(
        bottomBar = {},
        containerColor = PuraTheme.colors.background
    ) { contentPadding ->
        SelectRoomTypeScaffoldContent(
            diffuserModel,
            animateDiffuserFactor,
            animateAlphaFactor,
            showCloset,
            onBackClicked,
            roomLabels,
            selectedRoomName,
            showNextButton,
            onNextClicked,
            onRoomTypeSelected,
            contentPadding
        )
    }
}

/**
 * Stacks the animated header above the picker inside the Scaffold's content area.
 */
@Composable
private fun SelectRoomTypeScaffoldContent(
    diffuserModel: DiffuserModel?,
    animateDiffuserFactor: Animatable<Float, AnimationVector1D>,
    animateAlphaFactor: Animatable<Float, AnimationVector1D>,
    showCloset: Boolean,
    onBackClicked: () -> Unit,
    roomLabels: List<String>,
    selectedRoomName: String,
    showNextButton: Boolean,
    onNextClicked: (rType: String) -> Unit,
    onRoomTypeSelected: (SelectRoomTypeViewAction) -> Unit,
    paddingValues: PaddingValues,
) {
    // Only the bottom Scaffold padding is applied. The top is offset inside the header by the
    // status bar height instead.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = PuraTheme.colors.background)
            .padding(bottom = paddingValues.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SelectRoomTypeHeader(
            diffuserModel,
            animateDiffuserFactor,
            animateAlphaFactor,
            showCloset,
            onBackClicked
        )
        // While there are no room names, for example before Success arrives, only the header with
        // its spinner is shown.
        if (roomLabels.isNotEmpty()) {
            SelectRoomTypePicker(
                diffuserModel,
                roomLabels,
                selectedRoomName,
                showNextButton,
                animateAlphaFactor,
                onNextClicked,
                onRoomTypeSelected
            )
        }
    }
}

/**
 * Draws the background, the spinner, the diffuser image and an optional top bar, sizing and moving
 * them from the two animation factors.
 */
@Composable
private fun SelectRoomTypeHeader(
    diffuserModel: DiffuserModel?,
    animateDiffuserFactor: Animatable<Float, AnimationVector1D>,
    animateAlphaFactor: Animatable<Float, AnimationVector1D>,
    showCloset: Boolean,
    onBackClicked: () -> Unit,
) {
    // Screen size in pixels is passed to DiffuserAnimationUtils together with the layer sizes,
    // which are also in pixels.
    val screenHeightInPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    val screenWidthInPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }
    // Holds the diffuser's y position in root coordinates, recorded before the intro starts. A
    // value of 0 means no usable position yet.
    val diffuserBottomOffsetState = remember {
        mutableFloatStateOf(0f)
    }
    // The diffuser factor starts at 1 and the intro ends by snapping it to 0. So this stays true
    // from the first animated frame to the end of the screen's life, not only while the tween
    // runs.
    val animationInProgress = remember {
        derivedStateOf {
            animateDiffuserFactor.value != 1f
        }
    }
    // Before the intro, the box takes the height the parent column gives it. Once the intro
    // starts, it is limited to 40 percent of the available height.
    Box(
        modifier = Modifier
            .conditional(
                condition = animationInProgress.value,
                onTrue = {
                    this.fillMaxHeight(0.4f)
                },
            ),
        contentAlignment = Alignment.TopStart
    ) {

        // The room background starts fully transparent and fades in with the alpha factor.
        Image(
            modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    top = getStatusBarHeight(),
                ),
            painter = painterResource(id = R.drawable.ic_diffuser_room_type_bg),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            alpha = animateAlphaFactor.value
        )
        VerticalGradientShadow(
            0.1f,
            modifier = Modifier
                .align(alignment = Alignment.BottomCenter),
        )
        // Uses the same status bar top padding as the background, so the spinner and the diffuser
        // start below the status bar.
        Column(
            modifier =
            Modifier
                .fillMaxSize()
                .padding(
                    top = getStatusBarHeight(),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner shows only before the intro. Its alpha is 1 minus the alpha factor,
            // which is fully opaque while nothing has faded in.
            if (!animationInProgress.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(top = PuraTheme.globalDimens.padding104)
                        .size(
                            size = dimensionResource(id = R.dimen.progress_bar_size_xsmall),
                        ).alpha(alpha = 1f - animateAlphaFactor.value),
                    color = PuraTheme.colors.onSurface,
                    strokeWidth = dimensionResource(id = R.dimen.progress_bar_thickness_medium),
                )
            } else {
                // Once the intro starts, the weighted spacer pushes the diffuser to the bottom of
                // the 40 percent box.
                Spacer(modifier = Modifier.weight(1f))
            }
            // The per-model factor passed to calculateScale: 0.65 for PURA_PLUS, 0.70 for
            // PURA_MINI, and 0.9 for any other or null model.
            val diffuserEdgeFactor = when (diffuserModel) {
                DiffuserModel.PURA_PLUS -> 0.65f
                DiffuserModel.PURA_MINI -> 0.70f
                else -> 0.9f
            }
            // The diffuser keeps its natural size until the intro starts and is fixed at 180dp
            // after that.
            Image(
                modifier =
                Modifier
                    .conditional(
                        condition = animationInProgress.value,
                        onTrue = {
                            // Only the size modifier is returned from this block
                            this.fillMaxWidth(0.5f)
                            this.size(180.dp)
                        },
                    )
                    .onGloballyPositioned {
                        // The position is recorded only before the intro, so the starting point
                        // for the translation stays fixed while the layout changes during the
                        // animation.
                        if (!animationInProgress.value) {
                            // This is the top edge of the image in root coordinates. It is written
                            // only when it changes, which avoids needless state writes on every
                            // layout pass.
                            val offset = it.positionInRoot().y
                            if (diffuserBottomOffsetState.floatValue != offset) {
                                diffuserBottomOffsetState.floatValue = offset
                            }
                        }
                    }
                    .graphicsLayer { ->
                        if (diffuserBottomOffsetState.floatValue > 0) {
                            // Until a positive offset is recorded, no translation or scale is set
                            // and the image draws where it was laid out. After that, both follow
                            // the diffuser factor on every frame.
                            translationY =
                                DiffuserAnimationUtils.calculateTranslationY(
                                    screenHeightInPx,
                                    size.height,
                                    diffuserBottomOffsetState.floatValue,
                                    animateDiffuserFactor.value
                                )
                            // The same value goes to both axes, so the image scales evenly as the
                            // factor moves from 1 to 0.
                            val scale =
                                DiffuserAnimationUtils.calculateScale(
                                    screenWidthInPx,
                                    size.width,
                                    diffuserEdgeFactor,
                                    animateDiffuserFactor.value
                                )
                            scaleX = scale
                            scaleY = scale
                        }
                    },
                painter = painterResource(
                   if(diffuserModel != null) {
                       // A null model falls back to a fixed drawable, so the image always has a
                       // painter.
                       diffuserModel.getDiffuserImage()
                   } else {
                       R.drawable.ic_diffuser_front_v5
                   }
                ),
                contentDescription = stringResource(R.string.cd_global_device_setup_dialog_dual_diffuser_image),
                contentScale = ContentScale.Fit
            )
        }

        // The status bar strip and the top bar both fade in with the alpha factor, so they are
        // invisible until the intro runs.
        if (showCloset) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(
                    modifier =
                    Modifier
                        .alpha(animateAlphaFactor.value)
                        .fillMaxWidth()
                        .height(
                            height = getStatusBarHeight(),
                        )
                        .background(color = colorResource(id = R.color.room_profile_navigation_bar_bg)),
                )
                // The bar's back button uses onBackClicked, which opens the exit sheet when there
                // is a close button.
                TopNavigationTransparentBar(
                    modifier =
                    Modifier.alpha(animateAlphaFactor.value),
                    onBackButtonClicked = onBackClicked,
                    title = stringResource(id = R.string.room_type_and_size),
                    titleStyle = PuraTheme.typography.body,
                    backgroundColor = colorResource(id = R.color.room_profile_navigation_bar_bg),
                    showDivider = false,
                )
            }
        }
    }
}

/**
 * Shows the title, the instructions, the room wheel and the Next button. The whole block fades in
 * with the alpha factor.
 */
@Composable
private fun SelectRoomTypePicker(
    diffuserModel: DiffuserModel?,
    roomLabels: List<String>,
    selectedRoomName: String,
    showNextButton: Boolean,
    animateAlphaFactor: Animatable<Float, AnimationVector1D>,
    onNextClicked: (rType: String) -> Unit,
    onRoomTypeSelected: (SelectRoomTypeViewAction) -> Unit
) {
    // The nested scroll connection attached to the Column below is the one paired with
    // runScrollAwareAction, which the Next button uses.
    val (nestedScrollConnection, runScrollAwareAction) = rememberScrollAwareAction()
    // Holds the latest wheel choice on this side. It is reset whenever the state's selected name
    // changes, so Next can use the newest choice before the view model's state catches up.
    val selectedItem = remember(selectedRoomName) {
        mutableStateOf(selectedRoomName)
    }

    // SpaceBetween keeps the titles at the top and the button at the bottom. The wheel's weight
    // takes the space in between.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .alpha(animateAlphaFactor.value)
            .padding(bottom = PuraTheme.globalDimens.padding48)
            .nestedScroll(nestedScrollConnection),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                modifier = Modifier
                    .padding(top = PuraTheme.globalDimens.paddingLarge),
                text = stringResource(id = R.string.room_type_title),
                style = PuraTheme.typography.headerSmall
            )
            // The diffuser's model name is formatted into the instruction string.
            Text(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
                textAlign = TextAlign.Center,
                text = stringResource(
                    id = R.string.room_type_instructions,
                    diffuserModel?.modelName ?: ""
                ),
                style = PuraTheme.typography.body
            )
        }

        // The wheel shows the state's selection. Each change updates the local copy and sends an
        // onRoomTypeSelected action with the new name.
        SelectionWheel(
            items = roomLabels,
            selectedItem = selectedRoomName,
            onSelectedItemChange = { newItem ->
                selectedItem.value = newItem
                onRoomTypeSelected(SelectRoomTypeViewAction.onRoomTypeSelected(newItem))
            },
            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingXxlarge,
                    vertical = PuraTheme.globalDimens.paddingNormal
                ),
            itemToString = { it }
        )

        // The button is enabled by the state's isNextEnabled. It passes the local choice, not the
        // state's, through the scroll-aware runner.
        FilledButton(
            onClick = { runScrollAwareAction { onNextClicked(selectedItem.value) } },
            enabled = showNextButton,
            fillMaxWidth = true,
        ) {
            Text(text = stringResource(id = R.string.next))
        }
    }
}

/**
 * Moves the diffuser factor from its current value to 0 after a short wait.
 */
private suspend fun animateDiffuserIn(animateDiffuserFactor: Animatable<Float, AnimationVector1D>) {
    // This wait is 200ms shorter than the one in animateAlphaIn, so the diffuser starts moving
    // before anything fades in.
    delay(300L)
    animateDiffuserFactor.animateTo(
        0f,
        animationSpec = DiffuserAnimationUtils.tweenSpec(),
    )
    // Runs only if the tween was not cancelled, and leaves the factor at exactly 0, which keeps
    // animationInProgress true afterwards.
    animateDiffuserFactor.snapTo(0f)
}

/**
 * Moves the alpha factor from its current value to 1, fading in the background, the top bar and
 * the picker.
 */
private suspend fun animateAlphaIn(animateAlphaFactor: Animatable<Float, AnimationVector1D>) {
    delay(500L)
    animateAlphaFactor.animateTo(
        1f,
        animationSpec = DiffuserAnimationUtils.tweenSpec(),
    )
    // Once the factor is exactly 1, the guard in animateAlphaAndDiffuser blocks any later restart
    // of the intro.
    animateAlphaFactor.snapTo(1f)
}

// Starts the intro animations once, as soon as the state is no longer loading
private fun CoroutineScope.animateAlphaAndDiffuser(
    alphaAnimFactor: Animatable<Float, AnimationVector1D>,
    uiState: SelectRoomTypeUIState,
    diffuserAnimFactor: Animatable<Float, AnimationVector1D>
) {
    // The intro runs only while the alpha factor is below 1 and the state has left Loading. An
    // intro that was cancelled part way resumes from its current values when the effect restarts.
    if (alphaAnimFactor.value < 1f && uiState !is SelectRoomTypeUIState.Loading) {
        // Both animations are launched as children of the effect's scope, so they run side by side
        // and are cancelled together if the effect restarts.
        launch {
            animateDiffuserIn(diffuserAnimFactor)
        }
        launch {
            animateAlphaIn(alphaAnimFactor)
        }
    }
}
