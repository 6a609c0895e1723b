package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.scheduling.R

/**
 * Shown for a schedule whose bay holds no fragrance: add a fragrance to the bay ([onConfirm]) or
 * edit the schedule anyway ([onEdit]); dismissing only closes.
 */
@Composable
fun ScheduleEmptyBayDialog(onConfirm: () -> Unit, onEdit: () -> Unit, onDismiss: () -> Unit) {
    PuraDialog(
        title = stringResource(R.string.schedule_setup_bay_fragrance_no_detected),
        body = stringResource(R.string.schedule_overview_no_fragrance_schedule_name),
        primaryButtonDetails = ButtonDetails(text = stringResource(R.string.add_fragrance_education_button_text), action = onConfirm),
        secondaryButtonDetails = ButtonDetails(text = stringResource(R.string.global_edit), action = onEdit),
        onDismissRequest = onDismiss,
    )
}
