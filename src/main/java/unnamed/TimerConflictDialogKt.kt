package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlin.Pair

@Composable
fun TimerConflictDialog(
    onGotItClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    DialogBox(onDismissRequest = onDismissRequest) {
        // Only a confirm button is shown, since dismissPair is null; any other way of closing goes
        // through onDismissRequest.
        DialogContainer(
            title = stringResource(R.string.dialog_overlap_with_active_timer_title),
            message = stringResource(R.string.dialog_overlap_with_active_timer_message),
            confirmPair = Pair(stringResource(com.daldevio.base.R.string.global_got_it), onGotItClick),
            dismissPair = null,
            color = null,
        )
    }
}
