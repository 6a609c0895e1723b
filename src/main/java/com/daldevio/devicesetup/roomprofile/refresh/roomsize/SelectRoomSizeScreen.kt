/*
 * Lets the user pick a room size from a scrolling wheel and hands the chosen size id to the
 * caller. SelectRoomSizeScreen reads the view model's UI state, logs screen and button analytics,
 * and wraps the layout in an exit-confirmation wrapper. SelectRoomSizeScreenContent stacks the
 * header over SelectRoomSizePicker. The picker keeps the user's current pick in a remembered
 * MutableState that the wheel updates and the Next button reads. Each wheel change also dispatches
 * SelectSize to the view model, and Next passes the picked value string back up, where it is
 * matched to a size id.
 */
package com.daldevio.devicesetup.roomprofile.refresh.roomsize

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.EMPTY
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.rememberScrollAwareAction
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.SelectionWheel
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.diffusername.SelectRoomSizeAndHeightTopPartComponent
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.devicesetup.roomprofile.roomsize.SelectRoomSizeUIState
import com.daldevio.devicesetup.roomprofile.roomsize.SelectRoomSizeViewAction
import com.daldevio.devicesetup.roomprofile.roomsize.SelectRoomSizeViewModel

import com.daldevio.base.R
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal

@Composable
internal fun SelectRoomSizeScreen(
    onNextButtonClicked: (roomSizeId: Long) -> Unit,
    onSkipButtonClicked: () -> Unit,
    onBackButtonClicked: () -> Unit,
    onCloseClicked: (() -> Unit)?,
    showSkipButton: Boolean,
    roomTypeSelected: String,
    diffuserModel: DiffuserModel,
    flow: AnalyticsAppFlow,
    viewModel: SelectRoomSizeViewModel
){
    // Collected with lifecycle awareness, so state is only gathered while the lifecycle is at
    // least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Null whenever the state is not Content; every use below then falls back to a default: empty
    // list, no selected size, the caller's roomTypeSelected, empty image URL and an enabled
    // button.
    val content = uiState as? SelectRoomSizeUIState.Content

    // Matches by value string, so if two sizes share a value the first in the list wins. The
    // analytics event records the raw confirmed value even when no id is found.
    fun handleNextClicked(value: String) {
        // Falls back to id 0 when no size matches the confirmed value
        val chosenId = content?.sizes?.firstOrNull { it.value == value }?.id
        viewModel.logEvent(
            RoomProfileButtonTapped.NextTapped(
                viewModel.analyticsScreen, optionSelected = value
            )
        )
        // Navigation runs only after the Next event is logged.
        onNextButtonClicked(chosenId ?: 0L)
    }

    // Logs before navigating, the same order as Next.
    fun handleSkipClicked() {
        viewModel.logEvent(
            RoomProfileButtonTapped.SkipTapped(viewModel.analyticsScreen)
        )
        onSkipButtonClicked()
    }
    // Logs the screen view against the current composition's lifecycle owner.
    AnalyticsScreenLog(viewModel.analyticsScreen, AnalyticsLocal.current)
    // Confirming exit calls onCloseClicked only when it is non-null; the wrapper hands
    // closeCallback to the content lambda, which presumably raises the confirmation first.
    ExitSetupConfirmationWrapper(
        onExitConfirmed = { invokeCloseCallback(onCloseClicked) },
        logEvent = viewModel::logEvent,
        model = diffuserModel,
        flow = flow
    ) { closeCallback ->
        SelectRoomSizeScreenContent(
            sizes = content?.sizes ?: emptyList(),
            measurement = content?.selectedSize,
            onBackButtonClicked = onBackButtonClicked,
            // The close action is hidden when editing from the diffuser settings
            onCloseClicked = if (flow == AnalyticsAppFlow.DIFFUSER_SETTINGS) null else closeCallback,
            roomType = content?.selectedRoomType ?: roomTypeSelected,
            roomImageUrl = content?.roomImageUrl ?: "",
            buttonEnabled = content?.buttonEnabled ?: true,
            onValueConfirmed = ::handleNextClicked,
            onSkipButtonClicked = ::handleSkipClicked,
            showSkipButton = showSkipButton,
            isDiffuserSettings = flow == AnalyticsAppFlow.DIFFUSER_SETTINGS,
            onAction = viewModel::dispatcherViewAction
        )
    }
}

@Composable
private fun SelectRoomSizeScreenContent(
    sizes: List<RoomProfileMeasurement>,
    measurement: RoomProfileMeasurement?,
    onBackButtonClicked: () -> Unit,
    onCloseClicked: (() -> Unit)?,
    roomType: String,
    roomImageUrl: String,
    buttonEnabled: Boolean,
    onValueConfirmed: (value: String) -> Unit,
    onSkipButtonClicked: () -> Unit,
    showSkipButton: Boolean,
    isDiffuserSettings: Boolean,
    onAction: (SelectRoomSizeViewAction) -> Unit
){
    // The bottom bar is empty, so the Next and Skip buttons sit inside the scrollable column
    // rather than in the Scaffold's bar slot.
    Scaffold(
        bottomBar = {},
        containerColor = PuraTheme.colors.background
    ) { contentPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = PuraTheme.colors.background)
                .padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title embeds the room type; the top bar title is set only in the diffuser
            // settings flow and stays null otherwise.
            SelectRoomSizeAndHeightTopPartComponent(
                roomImageUrl = roomImageUrl,
                title = stringResource(R.string.room_size_title, roomType),
                description = stringResource(R.string.room_size_instructions),
                defaultImage = R.drawable.ic_diffuser_room_default,
                onNavigationClick = onBackButtonClicked,
                onActionClick = onCloseClicked,
                topBarTitle = if (isDiffuserSettings) {
                    stringResource(R.string.room_type_and_size)
                } else null
            )

            SelectRoomSizePicker(
                list = sizes,
                measurement = measurement,
                buttonEnabled = buttonEnabled,
                onValueConfirmed = onValueConfirmed,
                onSkipButtonClicked = onSkipButtonClicked,
                showSkipButton = showSkipButton,
                onAction = onAction
            )
        }

    }

}

@Composable
private fun SelectRoomSizePicker(
    modifier: Modifier = Modifier,
    list: List<RoomProfileMeasurement>,
    measurement: RoomProfileMeasurement?,
    buttonEnabled: Boolean,
    onValueConfirmed: (value: String) -> Unit,
    onSkipButtonClicked: () -> Unit,
    showSkipButton: Boolean,
    onAction: (SelectRoomSizeViewAction) -> Unit
) {

    // The connection tracks nested scrolling inside the column; the action takes a callback and is
    // used by Next to defer confirmation.
    val (nestedScrollConnection, scrollToTopAction) = rememberScrollAwareAction()
    // Keyed on measurement: when the view model emits a different selected size, the local state
    // is recreated from it. Otherwise the user's wheel pick survives recomposition. Example: state
    // holds size A and the user spins to B, so local becomes B and SelectSize(B) is sent; if the
    // view model then emits B, the key changes and the state restarts at B.
    val selectedMeasurement = remember(measurement) {
        mutableStateOf(measurement)
    }

    Column(
        modifier = modifier
            .padding(bottom = PuraTheme.globalDimens.padding32)
            .nestedScroll(nestedScrollConnection),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The wheel's selection comes from the view model's measurement, not the local state, so
        // it follows whatever the view model echoes back.
        SelectionWheel(
            items = list,
            selectedItem = measurement,
            onItemSelected = {
                onMeasurementChanged(
                    onAction = onAction,
                    selectedMeasurement = selectedMeasurement,
                    roomProfile = it
                )
            },
            itemLabel = { getMeasurementLabel(it) },
            itemValue = { getMeasurementValue(it) },
            modifier = Modifier
                .weight(1f)
                .padding(
                    vertical = PuraTheme.globalDimens.padding20,
                    horizontal = PuraTheme.globalDimens.paddingSmall
                )
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Enabled only as far as the UI state allows; the click reads the local pick, not the
            // wheel's displayed item.
            FilledButton(
                onClick = {
                    onSelectionConfirmClicked(
                        scrollToTopAction,
                        onValueConfirmed,
                        selectedMeasurement
                    )
                },
                enabled = buttonEnabled,
                modifier = Modifier.fillMaxWidth()
            ) { ButtonText(stringResource(R.string.global_stepper_next)) }
            // Both branches add the same spacer height, so the bottom spacing stays the same
            // whether or not Skip is shown.
            if (showSkipButton) {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                TextButton(
                    onClick = {
                        invokeSkipCallback(onSkipButtonClicked)
                    },
                ) { ButtonText(stringResource(R.string.global_skip)) }
            } else {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            }

        }

    }
}

private fun getSelectedMeasurement(
    selectedMeasurement: MutableState<RoomProfileMeasurement?>
): RoomProfileMeasurement? {
    return selectedMeasurement.value
}

private fun setSelectedMeasurement(
    selectedMeasurement: MutableState<RoomProfileMeasurement?>,
    measurement: RoomProfileMeasurement
) {
    selectedMeasurement.value = measurement
}

private fun onMeasurementChanged(
    onAction: (SelectRoomSizeViewAction) -> Unit,
    selectedMeasurement: MutableState<RoomProfileMeasurement?>,
    roomProfile: RoomProfileMeasurement?
) {
    // Null items from the wheel are ignored: neither the local pick nor the view model changes.
    if (roomProfile != null) {
        // Local state is set before the view model is told, so a Next tap right after a spin
        // already sees the new pick.
        setSelectedMeasurement(
            selectedMeasurement = selectedMeasurement,
            measurement = roomProfile
        )
        onAction(SelectRoomSizeViewAction.SelectSize(roomProfile))
    }
}

private fun getMeasurementLabel(
    measurement: RoomProfileMeasurement?
): String {
    // A null measurement yields String.EMPTY, so the wheel always gets a non-null label.
    return measurement?.label ?: String.EMPTY
}

private fun getMeasurementValue(
    measurement: RoomProfileMeasurement?
): String {
    // Same null fallback as the label; this value is what Next later compares against the sizes
    // list.
    return measurement?.value ?: String.EMPTY
}

private fun onSelectionConfirmClicked(
    scrollToTopAction: (() -> Unit) -> Unit,
    onValueConfirmed: (value: String) -> Unit,
    selectedMeasurement: MutableState<RoomProfileMeasurement?>
) {
    // Confirmation runs inside the callback given to scrollToTopAction, so the pick is read when
    // that callback fires, not at tap time.
    scrollToTopAction { confirmSelectedValue(onValueConfirmed, selectedMeasurement) }
}

private fun confirmSelectedValue(
    onValueConfirmed: (value: String) -> Unit,
    selectedMeasurement: MutableState<RoomProfileMeasurement?>
) {
    // If nothing was ever picked and the view model supplied no selected size, the value is an
    // empty string, and handleNextClicked then normally finds no match and sends id 0.
    val value = getSelectedMeasurement(selectedMeasurement)?.value ?: ""

    onValueConfirmed(value)
}

/**
 * A plain pass-through; the skip analytics are logged in the callback the screen supplies.
 */
private fun invokeSkipCallback(onSkipButtonClicked: () -> Unit) =
    onSkipButtonClicked.invoke()

/**
 * A null callback, as in the diffuser settings flow, makes confirmed exit do nothing here.
 */
private fun invokeCloseCallback(onCloseClicked: (() -> Unit)?) {
    onCloseClicked?.invoke()
}
