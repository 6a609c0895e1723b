package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.ConfirmationDialog
import com.daldevio.scheduling.R

/**
 * Tells that the diffuser already holds its [numOfSchedules] schedules, the most it takes. The
 * button and dismissing both leave through [onExitClicked].
 */
@Composable
fun SchedulesLimitDialog(numOfSchedules: Int, onExitClicked: () -> Unit) {
    ConfirmationDialog(
        header = stringResource(R.string.limit_schedule_bottom_sheet_title),
        body = stringResource(R.string.limit_schedule_bottom_sheet_description),
        onDismissRequest = onExitClicked,
        onButtonClick = onExitClicked,
        buttonText = stringResource(R.string.limit_schedule_bottom_button_primary),
    )
}
