/*
 * Renders the room-height step: a title naming the room, instructions, a wheel of height values
 * and one button that either moves on or saves. SelectRoomHeightScreen reads the view model's
 * state and falls back to defaults when that state is not Content. It passes plain values and
 * callbacks down through SelectRoomHeightScreenContent to SelectRoomHeightPicker. Each wheel pick
 * is kept in local state and also sent to the view model as a SelectRoomHeight action. When
 * isRoomProfileFlow(flow) is true the button dispatches SaveRoomProfile, and a finished save comes
 * back through the state's roomProfileSaved flag; otherwise the caller gets the id of the picked
 * height.
 */
package com.daldevio.devicesetup.roomprofile.roomheight

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.EMPTY
import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.baseui.utility.rememberScrollAwareAction
import com.daldevio.datasources.entity.RoomProfileMeasurement
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextOrProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.SelectionWheel
import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R.string as FragranceSetupStrings
import com.daldevio.base.R.string as GlobalStrings
import unnamed.LocalAnalyticsScreenLog
import unnamed.RoomProfileTopBar
import unnamed.isRoomProfileFlow

@Composable
internal fun SelectRoomHeightScreen(
    roomType: String,
    onNextClicked: (roomTypeId: Long) -> Unit,
    onBackButtonClicked: () -> Unit,
    onRoomProfileSaved: () -> Unit,
    flow: AnalyticsAppFlow,
    addUserToExperiment: Boolean,
    viewModel: SelectRoomHeightViewModel,
) {
    // Reads the current state value on each recomposition. Any state other than Content leaves
    // content null, so every argument below falls back to a default.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    val content = uiState as? SelectRoomHeightUIState.Content

    AnalyticsScreenLog(viewModel.analyticsScreen, LocalAnalyticsScreenLog.current)
    // Keyed on the state, so the effect runs again whenever the state changes. onRoomProfileSaved
    // fires for each new Content whose roomProfileSaved is true.
    LaunchedEffect(uiState) {
        if (content?.roomProfileSaved == true) onRoomProfileSaved()
    }

    // Without Content the wheel is empty, nothing is selected, the button stays enabled and the
    // roomType argument is shown as the room name. onNext maps the picked text back to its
    // measurement id. With heights [(id 3, "8 ft"), (id 4, "10 ft")], picking "10 ft" passes 4,
    // and a value with no matching entry passes 0L. The tap is logged before onNextClicked is
    // called.
    SelectRoomHeightScreenContent(
        heights = content?.heights ?: emptyList(),
        selectedHeight = content?.heightSelected ?: String.EMPTY,
        heightSelected = content?.buttonEnabled ?: true,
        roomType = content?.selectedRoomType ?: roomType,
        roomImageUrl = content?.roomImageUrl ?: "",
        onNext = { height ->
            val selectedRoomTypeId = content?.heights?.firstOrNull { it.value == height }?.id
            viewModel.logEvent(
                RoomProfileButtonTapped.NextTapped(
                    analyticsScreen = viewModel.analyticsScreen,
                    value = height,
                ),
            )
            onNextClicked(selectedRoomTypeId ?: 0L)
        },
        onBackButtonClicked = onBackButtonClicked,
        saveRoomProfile = isRoomProfileFlow(flow),
        loading = content?.loading ?: false,
        addUserToExperiment = addUserToExperiment,
        onAction = viewModel::dispatcherViewAction,
    )
    ViewModelBottomSheetMessageHandler(viewModel)
}

/**
 * Stateless layout: a Scaffold with an empty bottom bar, holding a full-size column on the theme
 * background that contains the top bar and then the picker.
 */
@Composable
private fun SelectRoomHeightScreenContent(
    heights: List<RoomProfileMeasurement>,
    selectedHeight: String,
    heightSelected: Boolean,
    roomType: String,
    roomImageUrl: String,
    onNext: (String) -> Unit,
    onBackButtonClicked: () -> Unit,
    saveRoomProfile: Boolean,
    loading: Boolean,
    addUserToExperiment: Boolean,
    onAction: (SelectRoomHeightViewAction) -> Unit,
) {
    Scaffold(
        bottomBar = {},
        containerColor = PuraTheme.colors.background,
    ) {  contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.background)
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The stepper is shown only when the button saves the profile instead of moving on.
            RoomProfileTopBar(
                onBackButtonClicked = onBackButtonClicked,
                showStepper = saveRoomProfile,
                roomImageUrl = roomImageUrl
            )
            SelectRoomHeightPicker(
                heights = heights,
                selectedHeight = selectedHeight,
                heightSelected = heightSelected,
                roomType = roomType,
                onNext = onNext,
                saveRoomProfile = saveRoomProfile,
                loading = loading,
                addUserToExperiment = addUserToExperiment,
                onAction = onAction
            )
        }
    }
}

@Composable
private fun SelectRoomHeightPicker(
    heights: List<RoomProfileMeasurement>,
    selectedHeight: String,
    heightSelected: Boolean,
    roomType: String,
    onNext: (String) -> Unit,
    saveRoomProfile: Boolean,
    loading: Boolean,
    addUserToExperiment: Boolean,
    onAction: (SelectRoomHeightViewAction) -> Unit,
) {
    // scrollModifier goes on the outer column's nested scroll. The button's click is wrapped in
    // onScrollAction instead of calling goOrSave directly.
    val (scrollModifier, onScrollAction) = rememberScrollAwareAction()
    // Local copy of the choice, reset to selectedHeight whenever that value changes. Wheel picks
    // update it at once, so the button acts on the latest pick even before the view model's state
    // catches up.
    var pickedHeight by remember(selectedHeight) { mutableStateOf(selectedHeight) }

    // In the save case the view model gets the picked text, the full heights list and the
    // experiment flag. Otherwise only the text goes to onNext, which looks up the id.
    fun goOrSave() {
        if (saveRoomProfile) {
            onAction(
                SelectRoomHeightViewAction.SaveRoomProfile(
                    heightSelected = pickedHeight,
                    roomHeights = heights,
                    addUserToExperiment = addUserToExperiment
                )
            )
        } else {
            onNext(pickedHeight)
        }
    }

    // Full-size column with SpaceBetween and bottom padding. Its single child, the inner column,
    // holds the text, wheel and button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = PuraTheme.globalDimens.padding48)
            .nestedScroll(scrollModifier),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(FragranceSetupStrings.room_height_title, roomType),
                style = PuraTheme.typography.headerSmall
            )
            Text(
                text = stringResource(FragranceSetupStrings.room_height_instructions),
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )

            // The wheel's selected item comes from selectedHeight in state, not from pickedHeight.
            // Each pick updates the local value and also dispatches SelectRoomHeight. The item
            // text is used as its key.
            SelectionWheel(
                items = heights.map { it.value },
                selectedItem = selectedHeight,
                onItemSelected = { pickedHeight = it
                    onAction(SelectRoomHeightViewAction.SelectRoomHeight(it))
                },
                itemKey = { it },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge,
                        vertical = PuraTheme.globalDimens.paddingNormal),

            )
            // Disabled while loading or when the state's buttonEnabled is false. With no Content
            // the button is enabled, and with an empty wheel pickedHeight stays equal to the empty
            // selectedHeight.
            FilledButton(
                onClick = { onScrollAction { goOrSave() } },
                enabled = heightSelected && !loading,
                fillMaxWidth = true
            ) {
                // The label follows the same saveRoomProfile switch as goOrSave: save_room_profile
                // when saving, global_stepper_next otherwise. The loading flag is passed through
                // as well.
                ButtonTextOrProgressIndicator(
                    text = if (saveRoomProfile) {
                        stringResource(FragranceSetupStrings.save_room_profile)
                    } else {
                        stringResource(GlobalStrings.global_stepper_next)
                    },
                    loading = loading
                )
            }
        }
    }
}
