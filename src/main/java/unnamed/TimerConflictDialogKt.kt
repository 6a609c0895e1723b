package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.ConfirmationDialog
import com.daldevio.scheduling.R

@Composable
fun TimerConflictDialog(
    onGotItClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Only a confirm button is shown; any other way of closing goes through onDismissRequest.
    ConfirmationDialog(
        header = stringResource(R.string.dialog_overlap_with_active_timer_title),
        body = stringResource(R.string.dialog_overlap_with_active_timer_message),
        onDismissRequest = onDismissRequest,
        onButtonClick = onGotItClick,
        buttonText = stringResource(com.daldevio.base.R.string.global_got_it),
    )
}
