/*
 * Compose screen for choosing a room type while setting up a diffuser's room profile.
 * SelectRoomTypeScreen collects the view model's UI state, turns the Content state into a name
 * list, selection and button flag, and passes them through SelectRoomTypeScreenContent to a top
 * part (titles and diffuser image) and a wheel-and-button part. Wheel picks update a local state
 * and are sent to the view model as RoomTypeSelected actions. The Next button runs the local pick
 * through the scroll-aware action into handleNext, which logs the tap, resolves the room type's
 * identifier and calls onNextClicked.
 */
package com.daldevio.devicesetup.roomprofile.refresh.roomtype

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.isOnboarding
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.utility.rememberScrollAwareAction
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.SelectionWheel
import com.daldevio.designsystem.components.diffusername.RoomProfileTopPartTemplate
import com.daldevio.designsystem.components.diffusername.getShadowScaleFactor
import com.daldevio.designsystem.components.diffusername.getShadowShapeRatio
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeUIState
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeViewAction
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeViewModel
import com.daldevio.devicesetup.utility.drawEllipticalShadow
import com.daldevio.devicesetup.utility.getDiffuserImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import unnamed.AnimationSpecs
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.base.R

@Composable
fun SelectRoomTypeScreen(
    model: DiffuserModel?,
    onNextClicked: (String, String, String) -> Unit,
    onExitClicked: (() -> Unit)?,
    onBackClicked: (() -> Unit)?,
    flow: AnalyticsAppFlow,
    viewModel: SelectRoomTypeViewModel
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Null for every state other than Content, so the content below gets an empty list, an empty
    // selection and a disabled button until loading finishes.
    val roomType = (uiState as? SelectRoomTypeUIState.Content)

    // Starts at 1 and is driven to 0 by the entry effect below; alphaFactor starts at 0 and is
    // driven to 1.
    val diffuserAnimationFactor = remember { Animatable(1f) }
    val alphaFactor = remember { Animatable(0f) }

    AnalyticsScreenLog(viewModel.analyticsScreen, AnalyticsLocal.current)

    // An empty handler consumes the system back press, so back does nothing during onboarding.
    if (flow.isOnboarding) {
        BackHandlerEffect { }
    }

    // Matches the chosen name against the loaded items; with no match both identifier and item
    // name become "" while the raw selection still passes as the second argument. Example: picking
    // "Bedroom" whose item has type X calls onNextClicked(X, "Bedroom", "Bedroom").
    val handleNext: (String) -> Unit = { selectedRoomType ->
        viewModel.logEvent(RoomProfileButtonTapped.NextTapped(viewModel.analyticsScreen, optionSelected = selectedRoomType))
        val roomTypeItem = roomType?.roomTypes?.firstOrNull { it.name == selectedRoomType }
        val roomIdentifier = roomTypeItem?.type ?: ""
        onNextClicked(roomIdentifier, selectedRoomType, roomTypeItem?.name ?: "")
    }

    // Handle initial animation
    LaunchedEffect(uiState is SelectRoomTypeUIState.Loading) {
        // The fade-in runs only while alpha is still at its start value and the state has left
        // Loading. Once alpha has moved off 0, later state changes do not replay it. Only a
        // change into or out of Loading restarts this effect; selection changes within the
        // loaded state leave the running child jobs alone.
        if (alphaFactor.value == 0f && uiState !is SelectRoomTypeUIState.Loading) {
            // Both jobs are children of the effect's scope, so they are cancelled if the effect
            // restarts. The snap pins the value exactly at its target after the tween ends.
            launch {
                delay(300)
                diffuserAnimationFactor.animateTo(0f, animationSpec = AnimationSpecs.defaultTween())
                diffuserAnimationFactor.snapTo(0f)
            }
            launch {
                // The 500 ms delay, against 300 ms above, starts the fade 200 ms after the
                // diffuser animation begins.
                delay(500)
                alphaFactor.animateTo(1f, animationSpec = AnimationSpecs.defaultTween())
                alphaFactor.snapTo(1f)
            }
        }
    }

    // Resolved here, but the title is only passed on in the DIFFUSER_SETTINGS flow; other flows
    // get a null top-bar title.
    val screenTitle = stringResource(R.string.room_type_and_size)
    // The wrapper supplies showExitConfirmationDialog to its content; in the settings flow no
    // close action is passed, so the exit dialog is only reachable from other flows.
    ExitSetupConfirmationWrapper(
        onExitConfirmed = { onExitClicked?.invoke() },
        logEvent = viewModel::logEvent,
        model = model,
        flow = flow
    ) { showExitConfirmationDialog ->
        SelectRoomTypeScreenContent(
            model = model,
            roomTypes = roomType?.roomTypes?.map { it.name } ?: emptyList(),
            selectedType = roomType?.selectedType ?: "",
            buttonEnabled = roomType?.buttonEnabled ?: false,
            onDone = handleNext,
            title = if (flow == AnalyticsAppFlow.DIFFUSER_SETTINGS) screenTitle else null,
            onBackClicked = onBackClicked,
            onCloseClicked = if (flow == AnalyticsAppFlow.DIFFUSER_SETTINGS) null else showExitConfirmationDialog,
            onViewAction = viewModel::dispatcherViewAction
        )
    }

    ViewModelBottomSheetMessageHandler(viewModel)
}

/**
 * Holds no state of its own; everything it shows comes in as parameters, so it can be driven
 * directly with fixed values.
 */
@Composable
fun SelectRoomTypeScreenContent(
    model: DiffuserModel?,
    roomTypes: List<String>,
    selectedType: String,
    buttonEnabled: Boolean,
    onDone: (String) -> Unit,
    title: String?=null,
    onBackClicked: (() -> Unit)?,
    onCloseClicked: (() -> Unit)?,
    onViewAction: (SelectRoomTypeViewAction) -> Unit
){
    Scaffold(
        containerColor = PuraTheme.colors.background,
        bottomBar = {}
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            SelectRoomTopPartComponent(
                model = model,
                containerTitle = title,
                onBackClicked = onBackClicked,
                onCloseClicked = onCloseClicked
            )
            // A weight without fill lets the picker take at most the space left under the top part
            // without being stretched to fill it.
            SelectRoomTypePickerAndButton(
                modifier = Modifier.weight(1f, fill = false),
                roomTypes = roomTypes,
                selectedType = selectedType,
                buttonEnabled = buttonEnabled,
                onDone = onDone,
                onViewAction = onViewAction,
            )
        }
    }
}

@Composable
fun SelectRoomTopPartComponent(
    model: DiffuserModel?,
    containerTitle: String?,
    onBackClicked: (() -> Unit)?,
    onCloseClicked: (() -> Unit)?,
) {
    val dimenSmallPadding = PuraTheme.globalDimens.paddingSmall

    val diffuserModelName = model?.modelName

    // With a null model both strings are formatted with an empty model name.
    val headerTitle =  stringResource(R.string.room_type_title, diffuserModelName ?: "")
    val subtitle = stringResource(R.string.room_type_instructions_onboarding_refresh, diffuserModelName ?: "")
    RoomProfileTopPartTemplate(
        topBarTitle = containerTitle,
        title = headerTitle,
        description = subtitle,
        onNavigationClick = onBackClicked,
        onActionClick = onCloseClicked,
        image = {
            val vMargin = dimenSmallPadding

            // Without a container title the image is shifted up by the small padding
            val imageModifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.padding28)
                .conditional(containerTitle.isNullOrEmpty()) {
                    // The image is lifted by the small padding only when there is no container
                    // title, that is when it is null or empty.
                    offset(y = -vMargin)
                }
                .fillMaxWidth(0.6f)
                .drawEllipticalShadow(
                    ratio = getShadowShapeRatio(model),
                    scaleX = getShadowScaleFactor(model),
                )
            Image(
                painter = painterResource(model?.getDiffuserImage() ?: R.drawable.ic_diffuser_front_v5),
                contentDescription = stringResource(id = R.string.cd_global_device_setup_dialog_dual_diffuser_image),
                modifier = imageModifier,
                contentScale = ContentScale.Fit
            )
        }
    )
}

@Composable
fun SelectRoomTypePickerAndButton(
    modifier: Modifier = Modifier,
    roomTypes: List<String>,
    selectedType: String,
    buttonEnabled: Boolean,
    onDone: (String) -> Unit,
    onViewAction: (SelectRoomTypeViewAction) -> Unit,
) {
    // The connection is attached to the column below, and Next clicks are routed through the
    // returned action rather than calling onDone directly.
    val (nestedScrollConnection, scrollAction) = rememberScrollAwareAction()

    // Keyed on selectedType, so this local copy resets whenever the view model reports a new
    // selection. Between reports it holds the latest wheel pick, so Next can use it before the
    // round trip through the view model completes.
    val localSelectedType = remember(selectedType) { mutableStateOf(selectedType) }

    Column(
        modifier = modifier
            .padding(bottom = PuraTheme.globalDimens.padding40)
            .nestedScroll(nestedScrollConnection),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty list, such as the default before Content arrives, shows a progress placeholder
        // in place of the wheel.
        if (roomTypes.isNotEmpty()) {
            SelectionWheel(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        horizontal = PuraTheme.globalDimens.paddingSmall,
                        vertical = PuraTheme.globalDimens.padding20
                    ),
                items = roomTypes,
                selectedItem = selectedType,
                onItemSelected = {
                    onRoomTypeSelected(it, localSelectedType, onViewAction)
                },
                itemLabel = { it }
            )
        } else {
            ProgressPlaceholder(
                modifier = Modifier.weight(1f, fill = false),
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_40
            )
        }

        // Enabled state comes from the view model's flag, not from whether a local pick exists.
        FilledButton(
            onClick = { onDoneClicked(scrollAction, onDone, localSelectedType) },
            enabled = buttonEnabled,
            modifier = Modifier.fillMaxWidth()
        ) { ButtonText(stringResource(R.string.global_stepper_next)) }
    }
}

/**
 * The value is read inside the lambda when the action runs, not when the click happens, so a pick
 * made in between is the one sent.
 */
private fun onDoneClicked(
    scrollAction: (() -> Unit) -> Unit,
    onDone: (String) -> Unit,
    localSelectedType: MutableState<String>
) {
    scrollAction {
        onDone(localSelectedType.value)
    }
}

/**
 * Sets the local state before dispatching, so the Next button has the new pick even if the view
 * model's update arrives later.
 */
private fun onRoomTypeSelected(
    it: String,
    localSelectedType: MutableState<String>,
    onViewAction: (SelectRoomTypeViewAction) -> Unit
) {
    localSelectedType.value = it
    onViewAction(SelectRoomTypeViewAction.RoomTypeSelected(it))
}
