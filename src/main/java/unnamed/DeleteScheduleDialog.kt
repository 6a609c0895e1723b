/*
 * Shows a confirmation dialog for deleting a schedule: a title, a centered message, an outlined
 * delete button and a text cancel button, stacked in a column. The composable holds no state and
 * never hides itself. Both buttons only invoke the caller's callbacks, so the caller decides when
 * the dialog leaves the composition.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.TextButton
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.PuraDialogBox
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun DeleteScheduleDialog(
    onDeleteScheduleClick: () -> Unit,
    onCancelClick: () -> Unit,
) {
    // Spacing comes from dimension resources, so it can change with resource qualifiers without
    // touching this code.
    val paddingSmall = dimensionResource(id = R.dimen.padding_small)
    val paddingNormal = dimensionResource(id = R.dimen.padding_normal)
    val paddingLarge = dimensionResource(id = R.dimen.padding_large)
    val paddingXlarge = dimensionResource(id = R.dimen.padding_xlarge)
    val paddingXXlarge = dimensionResource(id = R.dimen.padding_xxlarge)

    // Any dismiss request the dialog box raises runs the same callback as the Cancel button.
    PuraDialogBox(
        onDismissRequest = onCancelClick,
    ) {
        // Children line up at the start edge; only the message centers its own lines.
        Column(
            modifier = Modifier.padding(
                start = paddingLarge,
                top = paddingXXlarge,
                end = paddingLarge,
                bottom = paddingNormal,
            ),
            horizontalAlignment = Alignment.Start,
        ) {
            val title = stringResource(id = R.string.dialog_delete_schedule_title)
            Text(
                text = title,
                style = PuraTheme.typography.headerSmall,
            )
            // Spacers set the vertical gaps between title, message and buttons.
            Spacer(modifier = Modifier.height(paddingNormal))
            val message = stringResource(id = R.string.dialog_delete_schedule_message)
            Text(
                text = message,
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body,
            )
            Spacer(modifier = Modifier.height(paddingXlarge))
            // Read here because stringResource is composable and cannot be called inside the
            // semantics lambda; accessibility services get this description while the button shows
            // the shorter delete label.
            val deleteScheduleString = stringResource(id = R.string.cd_delete_schedule)
            OutlinedButton(
                onClick = onDeleteScheduleClick,
                shape = RoundedCornerShape(0.dp),
                border = BorderStroke(ButtonDefaults.OutlinedBorderSize, PuraTheme.colors.divider),
                modifier = Modifier.semantics {
                    contentDescription = deleteScheduleString
                },
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = PuraTheme.colors.surface,
                ),
            ) {
                Text(
                    text = stringResource(id = R.string.delete),
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(modifier = Modifier.height(paddingSmall))
            TextButton(
                onClick = onCancelClick,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(PuraButtonDefaults.buttonHorizontalContentPadding, 0.dp),
            ) {
                Text(
                    text = stringResource(id = R.string.cancel),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
