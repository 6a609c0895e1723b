/*
 * Builds the bottom-sheet content shown when a timer or always-on request clashes with a schedule
 * or with away mode. Every public sheet passes strings, an icon and two click callbacks into
 * ConflictBottomSheetTemplate, either directly or through one of two private intermediates. Those
 * intermediates fix the title, icon and button labels for the timer-versus-schedule and away-mode
 * cases. Only the timer intermediate passes a loading flag that can be true, and it derives that
 * flag from TimerRequestState. The sheets hold no state of their own, so callers own the request
 * state and react to the callbacks.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState
import com.daldevio.devicecontrol.R

/**
 * Used when the schedule has not started yet. Only the body text differs from the running-schedule
 * variant, so the title, icon, buttons and loading behaviour all come from the shared timer
 * intermediate.
 */
@Composable
internal fun TimerFutureScheduleConflictBottomSheet(
    timerRequestState: TimerRequestState,
    onCancelClick: () -> Unit,
    onStartTimerClick: () -> Unit
) {
    TimerWithScheduleConflictBottomSheet(
        timerRequestState = timerRequestState,
        onCancelClick = onCancelClick,
        onStartTimerClick = onStartTimerClick,
        body = stringResource(R.string.timer_with_future_schedule_conflict_sheet_body)
    )
}

/**
 * Same as the future-schedule sheet except for the body string, which covers a schedule that is
 * already running.
 */
@Composable
internal fun TimerRunningScheduleConflictBottomSheet(
    timerRequestState: TimerRequestState,
    onCancelClick: () -> Unit,
    onStartTimerClick: () -> Unit
) {
    TimerWithScheduleConflictBottomSheet(
        timerRequestState = timerRequestState,
        onCancelClick = onCancelClick,
        onStartTimerClick = onStartTimerClick,
        body = stringResource(R.string.timer_with_running_schedule_conflict_sheet_body)
    )
}

/**
 * Only timer sheets tie loading to request state. Any state other than Loading leaves
 * the start button enabled and without a progress indicator.
 */
@Composable
private fun TimerWithScheduleConflictBottomSheet(
    timerRequestState: TimerRequestState,
    onCancelClick: () -> Unit,
    onStartTimerClick: () -> Unit,
    body: String
) = ConflictBottomSheetTemplate(
    iconId = R.drawable.ic_calendar_new,
    title = stringResource(R.string.timer_with_schedule_conflict_sheet_title),
    // The start button shows progress while the timer request is in flight
    primaryButtonLoading = timerRequestState == TimerRequestState.Loading,
    onPrimaryClick = onStartTimerClick,
    onSecondaryClick = onCancelClick,
    primaryButtonText = stringResource(R.string.timer_with_schedule_conflict_sheet_button),
    secondaryButtonText = stringResource(R.string.global_cancel),
    body = body
)

/**
 * Timer variant of the away-mode sheet; the body is its only timer-specific piece.
 */
@Composable
internal fun TimerAwayModeConflictSheet(
    onCloseClick: () -> Unit,
    onTurnOffAwayModeClick: () -> Unit
) {
    AwayModeConflictSheetTemplate(
        onCloseClick = onCloseClick,
        onTurnOffAwayModeClick = onTurnOffAwayModeClick,
        body = stringResource(R.string.timer_with_away_mode_conflict_sheet_body)
    )
}

/**
 * The primary button starts always-on and the secondary cancels. Loading is fixed at false, so the
 * start button is always enabled and never shows progress.
 */
@Composable
internal fun StartAlwaysOnScheduleStopConflictSheet(
    onCancelClick: () -> Unit,
    onStartClick: () -> Unit
) {
    ConflictBottomSheetTemplate(
        iconId = R.drawable.ic_calendar_new,
        title = stringResource(R.string.always_on_with_schedule_conflict_sheet_title),
        primaryButtonLoading = false,
        onPrimaryClick = onStartClick,
        onSecondaryClick = onCancelClick,
        primaryButtonText = stringResource(R.string.always_on_start_with_running_schedule_conflict_sheet_button),
        secondaryButtonText = stringResource(R.string.global_cancel),
        body = stringResource(R.string.always_on_start_with_running_schedule_conflict_sheet_body)
    )
}

/**
 * Reuses the always-on title string but supplies its own button and body text; a primary tap goes
 * to onStopScheduleClick.
 */
@Composable
internal fun StopScheduleConflictSheet(
    onCancelClick: () -> Unit,
    onStopScheduleClick: () -> Unit
) {
    ConflictBottomSheetTemplate(
        iconId = R.drawable.ic_calendar_new,
        title = stringResource(R.string.always_on_with_schedule_conflict_sheet_title),
        primaryButtonLoading = false,
        onPrimaryClick = onStopScheduleClick,
        onSecondaryClick = onCancelClick,
        primaryButtonText = stringResource(R.string.stop_running_schedule_conflict_sheet_button),
        secondaryButtonText = stringResource(R.string.global_cancel),
        body = stringResource(R.string.stop_running_schedule_conflict_sheet_body)
    )
}

/**
 * Callback order is inverted compared with the other sheets. The filled primary button carries the
 * close label and onCloseClick, while the outlined secondary button carries
 * onTurnOffAwayModeClick. Swapping these arguments would move the turn-off action onto the
 * prominent button.
 */
@Composable
private fun AwayModeConflictSheetTemplate(
    onCloseClick: () -> Unit,
    onTurnOffAwayModeClick: () -> Unit,
    body: String
) {
    ConflictBottomSheetTemplate(
        iconId = R.drawable.ic_status_away_mode,
        title = stringResource(R.string.away_mode_conflict_sheet_title),
        primaryButtonLoading = false,
        onPrimaryClick = onCloseClick,
        onSecondaryClick = onTurnOffAwayModeClick,
        primaryButtonText = stringResource(R.string.global_close),
        secondaryButtonText = stringResource(R.string.away_mode_conflict_sheet_button),
        body = body
    )
}

/**
 * Always-on counterpart of TimerAwayModeConflictSheet, differing only in body text.
 */
@Composable
internal fun AlwaysOnAwayModeConflictSheet(
    onCloseClick: () -> Unit,
    onTurnOffAwayModeClick: () -> Unit
) {
    AwayModeConflictSheetTemplate(
        onCloseClick = onCloseClick,
        onTurnOffAwayModeClick = onTurnOffAwayModeClick,
        body = stringResource(R.string.always_on_with_away_mode_conflict_sheet_body)
    )
}

/**
 * Shared layout for every sheet here: a full-width column on the surface colour with large
 * horizontal padding only. primaryButtonLoading drives two things at once, disabling the primary
 * button and turning on its progress indicator. The secondary button takes no enabled flag, so
 * loading leaves it as it is.
 */
@Composable
private fun ConflictBottomSheetTemplate(
    iconId: Int,
    title: String,
    primaryButtonLoading: Boolean,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    primaryButtonText: String,
    secondaryButtonText: String,
    body: String
) = Column(
    modifier = Modifier
        .fillMaxWidth()
        .background(PuraTheme.colors.surface)
        .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The content description is the title with a shared suffix string appended. The icon is
        // sized with the large padding dimension, the same value as the column's side padding.
        Icon(
            painter = painterResource(iconId),
            contentDescription = title + stringResource(R.string.cd_global_icon_suffix),
            modifier = Modifier.size(PuraTheme.globalDimens.paddingLarge)
        )
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
        Text(
            text = title,
            textAlign = TextAlign.Start,
            style = PuraTheme.typography.titleSemiBold
        )
    }
    // Large vertical padding on the body separates it from both the header row and the primary
    // button.
    Text(
        text = body,
        modifier = Modifier.padding(vertical = PuraTheme.globalDimens.paddingLarge),
        textAlign = TextAlign.Start,
        style = PuraTheme.typography.body
    )
    // The button receives enabled = false exactly when loading is true, the same moment the
    // progress indicator below is shown.
    FilledButton(
        onClick = onPrimaryClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = !primaryButtonLoading
    ) {
        ButtonTextWithProgressIndicator(
            text = primaryButtonText,
            showProgressIndicator = primaryButtonLoading
        )
    }
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingMedium))
    OutlinedButton(
        onClick = onSecondaryClick,
        modifier = Modifier.fillMaxWidth(),
    ) {
        ButtonText(secondaryButtonText)
    }
    // Adds bottom space under the secondary button, because the column's own padding is horizontal
    // only.
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
}
