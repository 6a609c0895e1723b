/*
 * Draws a feedback thank-you card: a title, a message and an OK button, stacked and centred inside
 * a themed Surface. The button only calls onClose, so closing the window is left to the caller.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import com.daldevio.designsystem.components.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * The thank-you card shown after the user sent feedback from the app rating dialog. It is the
 * content of FeedbackConfirmationDialogFragment's window, so it draws no dialog window of its own.
 */
@Composable
fun FeedbackConfirmationDialog(onClose: () -> Unit) {
    // Surface fills the card with the theme's surface colour, and Material derives the content
    // colour of the texts inside from that colour.
    Surface(color = PuraTheme.colors.surface) {
        Column(
            modifier = Modifier.padding(dimensionResource(R.dimen.padding_xlarge)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.dialog_feedback_confirmation_title),
                style = PuraTheme.typography.headerSmall
            )
            // The small gap keeps the message close to its title, while the larger gap before the
            // button sets the button apart.
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_small)))
            Text(
                text = stringResource(R.string.dialog_feedback_confirmation_message),
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.padding_large)))
            // OutlinedButton comes from the design system, not Material; tapping it does nothing
            // but run onClose.
            OutlinedButton(onClick = onClose) {
                ButtonText(stringResource(R.string.global_okay))
            }
        }
    }
}
