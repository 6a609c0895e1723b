/*
 * Renders a room-size picker whose wheel, title and buttons are driven by the view model's UI
 * state, with caller-supplied fallbacks while that state is not Content. Wheel picks are held in a
 * local MutableState and also dispatched to the view model as SizeSelected actions. Next hands its
 * emit through the scroll-aware action from rememberScrollAwareAction and sends the selected
 * measurement's value string upward. The top-level composable maps that string back to an id and
 * logs analytics before each navigation callback.
 */
package com.daldevio.devicesetup.roomprofile.roomsize

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.EMPTY
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.baseui.utility.rememberScrollAwareAction
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.SelectionWheel
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.AnalyticsLocal
import com.daldevio.base.R.string as FragranceSetupStrings
import unnamed.ImageHeaderWithAppBar
import unnamed.f95
import unnamed.updateRoomFromSettings

@Composable
fun SelectRoomSizeScreen(
    onNextButtonClicked: (Long) -> Unit,
    onSkipButtonClicked: () -> Unit,
    onBackButtonClicked: () -> Unit,
    showSkipButton: Boolean,
    roomTypeSelected: String,
    flow: AnalyticsAppFlow,
    viewModel: SelectRoomSizeViewModel
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Any state other than Content casts to null, so every argument passed below falls back to its
    // default, such as an empty size list, the caller's roomTypeSelected and an enabled button.
    val currentState = uiState as? SelectRoomSizeUIState.Content
    val analyticsScreen = viewModel.analyticsScreen

    AnalyticsScreenLog(analyticsScreen, AnalyticsLocal.current)

    // Keyed on currentState so the lambda searches the latest size list. For example, if sizes
    // hold one entry with value "medium" and id 3, selecting "medium" passes 3 upward. A value
    // with no matching entry, or no Content state, yields 0L.
    val onNext: (String) -> Unit = remember(currentState, viewModel, onNextButtonClicked) {
        { sizeSelected ->
            val id = currentState?.sizes
                ?.firstOrNull { it.value == sizeSelected }
                ?.id ?: 0L
            // The event is logged before navigating, so it is recorded even if the callback leaves
            // this screen.
            viewModel.logEvent(
                RoomProfileButtonTapped.NextTapped(viewModel.analyticsScreen, value = sizeSelected)
            )
            onNextButtonClicked(id)
        }
    }
    // Skip logs its own analytics event first and then delegates, just as Next does.
    val onSkip: () -> Unit = remember(viewModel, onSkipButtonClicked) {
        {
            viewModel.logEvent(RoomProfileButtonTapped.SkipTapped(viewModel.analyticsScreen))
            onSkipButtonClicked()
        }
    }

    SelectRoomSizeScreenContent(
        sizes = currentState?.sizes ?: emptyList(),
        selectedSize = currentState?.selectedSize,
        onNextClick = onNext,
        onSkipClick = onSkip,
        showSkip = showSkipButton,
        onBackClick = onBackButtonClicked,
        selectedRoomType = currentState?.selectedRoomType ?: roomTypeSelected,
        roomImageUrl = currentState?.roomImageUrl ?: "",
        buttonEnabled = currentState?.buttonEnabled ?: true,
        showBackButton = flow.updateRoomFromSettings(),
        onViewAction = remember(viewModel) {
            {
                // View actions from the picker, currently only SizeSelected, reach the view model
                // through this single entry point.
                viewModel.dispatcherViewAction(it)
            }

        }
    )
}

@Composable
private fun SelectRoomSizeScreenContent(
    sizes: List<RoomProfileMeasurement>,
    selectedSize: RoomProfileMeasurement?,
    onBackClick: () -> Unit,
    selectedRoomType: String,
    roomImageUrl: String,
    buttonEnabled: Boolean,
    onNextClick: (String) -> Unit,
    onSkipClick: () -> Unit,
    showSkip: Boolean,
    showBackButton: Boolean,
    onViewAction:(SelectRoomSizeViewAction) -> Unit
) {
    // The bottom bar and the button texts below come from f95.a getters, not from string
    // resources.
    Scaffold(bottomBar = f95.a.e(), containerColor = PuraTheme.colors.background) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(contentPadding),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            ImageHeaderWithAppBar(
                onBackClick = onBackClick,
                showBackButton = showBackButton,
                headerImageUrl = roomImageUrl
            )

            SelectRoomSizePicker(
                sizes = sizes,
                measurement = selectedSize,
                roomType = selectedRoomType,
                buttonEnabled = buttonEnabled,
                onNextClick = onNextClick,
                onSkipClick = onSkipClick,
                showSkip = showSkip,
                onAction = onViewAction
            )
        }
    }
}

@Composable
private fun SelectRoomSizePicker(
    sizes: List<RoomProfileMeasurement>,
    measurement: RoomProfileMeasurement?,
    roomType: String,
    buttonEnabled: Boolean,
    onNextClick: (String) -> Unit,
    onSkipClick: () -> Unit,
    showSkip: Boolean,
    onAction: (SelectRoomSizeViewAction) -> Unit
) {
    val (nestedScrollConnection, runWhenIdle) = rememberScrollAwareAction()
    // Keyed on measurement, so the local selection is reset to the view model's selectedSize
    // whenever that value changes. Between changes it keeps whatever the wheel last reported.
    val selectedMeasurement = remember(measurement) { mutableStateOf(measurement) }

    // SpaceBetween pushes the title block to the top and the buttons to the bottom. The wheel
    // takes the remaining height through weight(1f). The nested scroll connection lets runWhenIdle
    // track scrolling inside this column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = PuraTheme.globalDimens.paddingLarge)
            .nestedScroll(nestedScrollConnection),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = stringResource(FragranceSetupStrings.room_size_title, roomType),
                style = PuraTheme.typography.headerSmall,
            )
            Text(
                text = stringResource(FragranceSetupStrings.room_size_instructions),
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = PuraTheme.typography.body,
            )
        }
        // The wheel's shown selection is the view model's measurement, not the local state. A pick
        // therefore only sticks visually once the SizeSelected action causes selectedSize to be
        // emitted back.
        SelectionWheel(
            items = sizes,
            selectedItem = measurement,
            onItemSelected = remember(selectedMeasurement, onAction) {
                {
                    // Null items from the wheel are ignored, so neither the local state nor the
                    // view model is cleared by them.
                    if (it != null)
                        onMeasurementPicked(
                            onAction = onAction,
                            state = selectedMeasurement,
                            measurement = it
                        )
                }
            },
            labelProvider = { it?.label ?: String.EMPTY },
            valueProvider = { it?.value ?: String.EMPTY },
            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingNormal,
                    vertical = PuraTheme.globalDimens.paddingNormal
                ),
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall),
            horizontalAlignment = Alignment.Start
        ) {
            // Next reads selectedMeasurement when it runs, not when this lambda is built, so it
            // sends the most recent pick even without recomposition.
            FilledButton(
                onClick = remember(runWhenIdle, onNextClick, selectedMeasurement) {
                    {
                        onNextClicked(
                            scrollAwareAction = runWhenIdle,
                            onNextClick = onNextClick,
                            state = selectedMeasurement
                        )
                    }
                },
                enabled = buttonEnabled,
                fillMaxWidth = true,
                text = f95.a.f()
            )
            // When Skip is hidden, a spacer of paddingNormal takes its place below the Next
            // button.
            if (showSkip) {
                TextButton(
                    onClick = remember(onSkipClick) {
                        {
                            onSkipClick()
                        }
                    },
                    text = f95.a.d()
                )
            } else {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
            }
        }
    }
}

/**
 * Plain alias for value, so the helpers below read and write the shared picker state by a
 * descriptive name.
 */
private var MutableState<RoomProfileMeasurement?>.selectedMeasurement:RoomProfileMeasurement?
get() = this.value
set(value) { this.value = value }

private fun onMeasurementPicked(
    onAction: (SelectRoomSizeViewAction) -> Unit,
    state: MutableState<RoomProfileMeasurement?>,
    measurement: RoomProfileMeasurement
) {
    // The local state is updated before dispatching, so a Next tap that follows at once sees the
    // new pick even if the view model has not yet responded.
    state.selectedMeasurement = measurement
    onAction(SelectRoomSizeViewAction.SizeSelected(measurement = measurement))
}

private fun onNextClicked(
    scrollAwareAction: (() -> Unit) -> Unit,
    onNextClick: (String) -> Unit,
    state: MutableState<RoomProfileMeasurement?>
) {
    // The emit is not run directly. It is passed to the scroll-aware action, which decides when it
    // runs relative to the wheel's nested scrolling, so a pick made by an in-progress scroll can
    // land before the value is read.
    scrollAwareAction {
        emitSelectedValue(onNextClick, state)
    }
}

private fun emitSelectedValue(
    onNextClick: (String) -> Unit,
    state: MutableState<RoomProfileMeasurement?>
) {
    // With no selection an empty string is sent. The top-level onNext then matches no size and
    // navigates with id 0L.
    onNextClick(state.selectedMeasurement?.value ?: "")
}
