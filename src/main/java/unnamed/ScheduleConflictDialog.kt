package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.scheduling.R

/**
 * Asked when the set-up is left with unsaved changes: save them, or leave without them. When
 * [needsUndo] is false the changes cannot be saved as they are, so only leaving is offered.
 */
@Composable
fun ScheduleConflictDialog(
    needsUndo: Boolean,
    onUpdateAndSaveSchedule: () -> Unit,
    onUndoSaveSchedule: () -> Unit,
    onDialogDismissed: () -> Unit,
) {
    val leave = ButtonDetails(text = stringResource(R.string.global_leave), action = onUndoSaveSchedule)
    PuraDialog(
        title = stringResource(R.string.schedule_setup_save_changes),
        body = "",
        primaryButtonDetails = if (needsUndo) ButtonDetails(text = stringResource(R.string.schedule_setup_save_changes), action = onUpdateAndSaveSchedule) else leave,
        secondaryButtonDetails = if (needsUndo) leave else null,
        onDismissRequest = onDialogDismissed,
    )
}
