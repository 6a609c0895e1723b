/*
 * Shows a room-name picker whose content is driven by the view model's uiState, which is collected
 * with lifecycle awareness. The picker fades in when loading ends, and a progress placeholder
 * fades in while loading. A failure dialog appears whenever error is set. Picking a name updates
 * only local saveable state until Save passes it to saveRoomName. Once a state reports isSaved,
 * the screen exits and asks the view model to reset its content and saved flags.
 */
package com.daldevio.devicesetup.selectroom

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.SelectRoomNameScreenEvent
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.base.R
import com.daldevio.designsystem.components.ProgressPlaceholder
import unnamed.RoomNamePicker

/**
 * Dismissing the dialog calls the retry callback, not the back callback, so tapping outside
 * retries. Callers that omit errorMessage get the generic unknown-error string, and the screen
 * below never passes one.
 */
@Composable
internal fun RoomListInitializationFailureDialog(
    onRetryClick: () -> Unit,
    onBackClick: () -> Unit,
    errorMessage: String = stringResource(R.string.rest_error_unknown),
) {
    PuraDialog(
        title = stringResource(R.string.global_oh_no),
        body = errorMessage,
        primaryButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_try_again),
            action = onRetryClick
        ),
        secondaryButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_go_back),
            action = onBackClick
        ),
        onDismissRequest = onRetryClick,
        textAlign = TextAlign.Start
    )
}

@Composable
fun SelectRoomV4Screen(onExitScreen: () -> Unit, viewModel: SelectRoomV4ViewModel) {
    PuraTheme {
        AnalyticsScreenLog(
            SelectRoomNameScreenEvent(
                AnalyticsAppFlow.SETUP_UPDATE,
                DiffuserSetupVersion.HomeDiffuserSetup.V4OnboardingV1
            ), AnalyticsLocal.current
        )

        val uiState = viewModel.uiState.collectAsStateWithLifecycle()
        // Keyed on roomName, so whenever the view model reports a different roomName, the local
        // selection restarts from it. Between such changes, the user's pick survives recomposition
        // and configuration changes.
        val selectedRoomName = rememberSaveable(uiState.value.roomName) { mutableStateOf(uiState.value.roomName) }

        // Relaunches for every new uiState value, but acts only when isSaved is true. It calls
        // onExitScreen first and then makes the two reset calls.
        LaunchedEffect(uiState.value) {
            if (uiState.value.isSaved) {
                onExitScreen()
                viewModel.resetContentState()
                viewModel.resetIsSavedState()
            }
        }

        Box(Modifier.fillMaxSize()) {
            AnimatedVisibility(
                visible = uiState.value.isLoading.not(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Save does nothing while no name is selected, because a null selection skips
                // saveRoomName.
                RoomNamePicker(
                    availableRoomNameData = uiState.value.roomNames,
                    selectedRoomName = selectedRoomName.value,
                    onRoomNameChanged = { selectedRoomName.value = it },
                    onSaveClick = { selectedRoomName.value?.let(viewModel::saveRoomName) },
                    onExitScreenClick = onExitScreen,
                    modifier = Modifier.fillMaxSize(),
                    true,
                    TextAlign.Center
                )
            }
        }

        // Placed outside the Box, so the placeholder is layered above it, and during loading the
        // two cross-fade.
        AnimatedVisibility(
            visible = uiState.value.isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            ProgressPlaceholder(
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall
            )
        }

        // Retry reloads only when uiState holds a roomName, passing that name to getRoomNames.
        // With a null roomName, both retry and dismiss leave the dialog as it is.
        if (uiState.value.error != null) {
            RoomListInitializationFailureDialog(
                onRetryClick = { uiState.value.roomName?.let(viewModel::getRoomNames) },
                onBackClick = viewModel::resetContentState
            )
        }

        ViewModelMessageHandler(viewModel = viewModel)
    }
}
