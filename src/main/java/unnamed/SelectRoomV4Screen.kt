/*
 * Shows the room-name step of a setup flow. It collects the view model's UI state, fades between
 * the room content and a loading indicator, and shows a retry or go-back dialog when
 * contentLoadingError is set. The state holder itself, not just its current value, is handed to
 * selectRoomEffect, selectRoomContent and the retry callback, so they read the newest state when
 * they run. roomName is a local editable copy of the view model's selected name.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.R
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.SelectRoomNameScreenEvent

/**
 * The default message comes from stringResource, so it is resolved in the caller's composition.
 * Retry is the left button and go back is the right one. The close callback is an empty lambda.
 */
@Composable
fun RoomListInitializationFailureDialog(
    onRetryClick: () -> Unit,
    onBackClick: () -> Unit,
    message: String = stringResource(R.string.rest_error_unknown)
) {
    val title = stringResource(id = R.string.global_oh_no)
    val retry = ButtonConfig(
        buttonText = stringResource(id = R.string.global_try_again),
        buttonOnClick = onRetryClick
    )
    val onCancelClick = ButtonConfig(
        buttonText = stringResource(id = R.string.global_go_back),
        buttonOnClick = onBackClick
    )
    AppDialog(
        titleText = title,
        bodyText = message,
        leftButtonConfig = retry,
        rightButtonConfig = onCancelClick,
        onCloseClick = {},
        iconRes = VDIcons.dialogIcon()
    )
}

@Composable
fun SelectRoomV4Screen(
    onExitScreen: () -> Unit,
    viewModel: SetupFlowViewModel,
) {
    AppTheme {
        AnalyticsScreenLog(
            AnalyticsEvent = SelectRoomNameScreenEvent(
                setupFlow = AnalyticsAppFlow.SETUP_UPDATE,
                version = DiffuserSetupVersion.V4_ONBOARDING_V1
            ),
            lifecycleOwner = LocalLifecycleOwner.current
        )
        val selectRoomUiStateState = viewModel.uiState.collectAsStateWithLifecycle()
        val selectRoomUiState = selectRoomUiStateState.value
        // Keying rememberSaveable on selectedRoomName resets the local edit whenever the view
        // model reports a different name. Between such changes, edits survive recomposition and
        // saved-state restore.
        var roomName by rememberSaveable(selectRoomUiState.selectedRoomName) {
            mutableStateOf(selectRoomUiState.selectedRoomName)
        }
        // Keyed on the state value, so any unequal new state cancels the running effect and starts
        // a new one.
        LaunchedEffect(selectRoomUiState) {
            selectRoomEffect(onExitScreen = onExitScreen, viewModel, selectRoomUiStateState)
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // While loading, this content fades out and the sibling loading indicator below fades
            // in. During the crossfade, both may be composed at once.
            AnimatedVisibility(
                visible = !selectRoomUiState.isLoading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                selectRoomContent(roomName, { roomName = it }, viewModel, onExitScreen, selectRoomUiStateState)
            }
        }
        AnimatedVisibility(visible = selectRoomUiState.isLoading,
            enter = fadeIn(),
            exit = fadeOut(),
            content = { LoadingContent() })
        // Only the presence of the error decides whether the dialog shows. The error value itself
        // is not passed, so the dialog shows its default message.
        selectRoomUiState.contentLoadingError?.let {
            // Retry reads the latest state at click time. If no room name is selected, it does
            // nothing.
            RoomListInitializationFailureDialog(
                onRetryClick = { selectRoomUiStateState.value.selectedRoomName?.let { viewModel.retry(it) } },
                onBackClick = { viewModel.goBack() }
            )
        }
        ViewModelMessageHandler(viewModel)
    }
}
