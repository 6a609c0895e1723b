/*
 * Shows the room-height step of room-profile setup by connecting a view model's state to a
 * stateless content composable and a wheel picker. The screen collects the view model's UI state
 * and uses defaults for every field while that state is not Content. The picker keeps the wheel's
 * latest value in local state. In the diffuser-settings flow its button sends a save action to the
 * view model; otherwise the screen matches the chosen value to a measurement id and passes it to
 * onNextClicked. A LaunchedEffect reports a saved profile back to the caller.
 */
package com.daldevio.devicesetup.roomprofile.refresh.roomheight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.EMPTY
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.utility.rememberScrollAwareAction
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.SelectionWheel
import com.daldevio.designsystem.components.diffusername.SelectRoomSizeAndHeightTopPartComponent
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.devicesetup.roomprofile.roomheight.SelectRoomHeightUIState
import com.daldevio.devicesetup.roomprofile.roomheight.SelectRoomHeightViewAction
import com.daldevio.devicesetup.roomprofile.roomheight.SelectRoomHeightViewModel

import com.daldevio.base.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalScreenLogOwner
import androidx.compose.foundation.layout.fillMaxWidth

/**
 * Entry point that owns the view model: it reads state, logs analytics and turns the picker's
 * string result into an id before navigating.
 */
@Composable
internal fun SelectRoomHeightScreen(
    roomType: String,
    diffuserModel: DiffuserModel,
    onNextClicked: (roomHeightId: Long) -> Unit,
    onBackButtonClicked: () -> Unit,
    onCloseClicked: (() -> Unit)?,
    onRoomProfileSaved: () -> Unit,
    isEdit: Boolean,
    flow: AnalyticsAppFlow,
    viewModel: SelectRoomHeightViewModel
) {
    val stateController by viewModel.uiState.collectAsStateWithLifecycle()
    val uiState = stateController
    // Null whenever the state is not Content, which is why every argument passed below has a
    // fallback value.
    val content = uiState as? SelectRoomHeightUIState.Content

    AnalyticsScreenLog(
        viewModel.analyticsScreen,
        LocalScreenLogOwner.current
    )

    // Keyed on the whole state object, so it runs again on every new emission; if roomProfileSaved
    // stays true while other fields change, onRoomProfileSaved is called again.
    LaunchedEffect(stateController) {
        if (content?.roomProfileSaved == true) {
            onRoomProfileSaved()
        }
    }

    // Matches the chosen label back to its measurement by value, and the first match wins if
    // values repeat. For example, with heights [("8 ft", id 3)], choosing "8 ft" gives 3. An
    // unmatched label or an empty list falls back to 0L.
    val onHeightConfirmed: (String) -> Unit = { heightSelected ->
        val selectedId = content?.heights.orEmpty().firstOrNull { it.value == heightSelected }?.id
        viewModel.logEvent(RoomProfileButtonTapped.NextTapped(viewModel.analyticsScreen, optionSelected = heightSelected))
        onNextClicked(selectedId ?: 0L)
    }

    // The trailing lambda's onCloseClicked is the one the wrapper supplies, and it hides the
    // screen parameter of the same name. The outer callback reaches the wrapper only through the
    // first argument.
    ExitSetupConfirmationWrapper(
        { onCloseClicked?.invoke() },
        logEvent = viewModel::logEvent,
        model = diffuserModel,
        flow = flow
    ) { onCloseClicked ->
        SelectRoomHeightScreenContent(
            heights = content?.heights ?: emptyList(),
            heightSelected = content?.heightSelected ?: String.EMPTY,
            buttonEnabled = content?.buttonEnabled ?: true,
            roomType = content?.selectedRoomType ?: roomType,
            roomImageUrl = content?.roomImageUrl ?: "",
            onNextClicked = onHeightConfirmed,
            onBackButtonClicked = onBackButtonClicked,
            // The close action is not offered when editing from the diffuser settings
            onCloseClicked = if (flow != AnalyticsAppFlow.DIFFUSER_SETTINGS) onCloseClicked else null,
            isDiffuserSettingsFlow = flow == AnalyticsAppFlow.DIFFUSER_SETTINGS,
            loading = content?.loading ?: false,
            isEdit = isEdit,
            onViewAction = viewModel::dispatcherViewAction
        )
    }

    // Bottom-sheet messages from the view model are shown by this handler, outside the
    // exit-confirmation wrapper.
    ViewModelBottomSheetMessageHandler(viewModel = viewModel)
}

/**
 * Stateless layout: all data and callbacks come from the caller, so it can be driven without a
 * view model.
 */
@Composable
fun SelectRoomHeightScreenContent(
    heights: List<RoomProfileMeasurement>,
    heightSelected: String,
    buttonEnabled: Boolean,
    roomType: String,
    roomImageUrl: String,
    onNextClicked: (heightSelected: String) -> Unit,
    onBackButtonClicked: () -> Unit,
    onCloseClicked: (() -> Unit)? = null,
    isDiffuserSettingsFlow: Boolean,
    loading: Boolean,
    isEdit: Boolean,
    onViewAction: (SelectRoomHeightViewAction) -> Unit
) {
    // The empty bottom bar means the picker's button sits inside the content column, which is
    // padded by the scaffold's insets.
    Scaffold(
        containerColor = PuraTheme.colors.background,
        bottomBar = {}
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SelectRoomSizeAndHeightTopPartComponent(
                roomImageUrl,
                stringResource(R.string.room_height_title, roomType),
                stringResource(R.string.room_height_instructions),
                R.drawable.ic_diffuser_room_default,
                onBackButtonClicked,
                onCloseClicked,
                if (isDiffuserSettingsFlow) stringResource(R.string.room_type_and_size) else null
            )

            SelectRoomHeightPicker(
                heights = heights,
                initialSelected = heightSelected,
                buttonEnabled = buttonEnabled,
                onNext = onNextClicked,
                isDiffuserSettingsFlow = isDiffuserSettingsFlow,
                loading = loading,
                isEdit = isEdit,
                onViewAction = onViewAction
            )
        }
    }
}

@Composable
private fun SelectRoomHeightPicker(
    modifier: Modifier = Modifier,
    heights: List<RoomProfileMeasurement>,
    initialSelected: String,
    buttonEnabled: Boolean,
    onNext: (String) -> Unit,
    isDiffuserSettingsFlow: Boolean,
    loading: Boolean,
    isEdit: Boolean,
    onViewAction: (SelectRoomHeightViewAction) -> Unit
) {
    // The connection is attached to the column below, and the button's click runs through the
    // paired action wrapper.
    val (nestedScrollConnection, scrollAwareAction) = rememberScrollAwareAction()
    // Keyed on initialSelected, so the local choice resets whenever the view model reports a new
    // selection. In between, it holds the latest wheel value, so the button acts on it even before
    // the view model echoes it back.
    var state by remember(initialSelected) { mutableStateOf(initialSelected) }

    Column(
        modifier = modifier
            .padding(bottom = PuraTheme.globalDimens.padding40)
            .nestedScroll(nestedScrollConnection),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The wheel is given initialSelected rather than the local state, so its displayed
            // selection follows the view model.
            SelectionWheel(
                items = heights.map { it.value },
                selectedItem = initialSelected,
                onItemSelected = { selectedItem ->
                    state = selectedItem
                    onViewAction(SelectRoomHeightViewAction.SelectRoomHeight(selectedItem))
                },
                itemLabel = { it },
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        vertical = PuraTheme.globalDimens.padding20,
                        horizontal = PuraTheme.globalDimens.paddingSmall
                    )
            )
            FilledButton(
                onClick = {
                    scrollAwareAction {
                        // From the diffuser settings the profile is saved directly instead of moving on
                        if (isDiffuserSettingsFlow) {
                            // The whole heights list and the edit flag go with the chosen label,
                            // so the view model can resolve and save the measurement itself.
                            onViewAction(SelectRoomHeightViewAction.SaveRoomProfile(state, heights, isEdit))
                        } else {
                            onNext(state)
                        }
                    }
                },
                enabled = buttonEnabled && !loading,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Shows a progress indicator in place of the label while loading. The label reads
                // "save" in the settings flow and "next" elsewhere.
                ButtonTextOrProgressIndicator(
                    buttonText = if (isDiffuserSettingsFlow) stringResource(R.string.save_room_profile) else stringResource(
                        R.string.global_stepper_next
                    ),
                    showProgress = loading
                )
            }
        }
    }
}
