/*
 * Draws a full-width selectable row whose radio button mirrors the selected flag, with the text
 * beside it. The selection state lives with the caller: the row only reports taps through onClick
 * and redraws when selected changes.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.daldevio.base.utility.contentDescription
import com.daldevio.designsystem.theme.PuraTheme

/** One choice of a list (a cancellation reason, an offer): a radio button with [text]; the row is the touch target. */
@Composable
fun ReasonRadioButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    semanticsLabel: String,
) {
    // selectable with Role.RadioButton makes the whole row a single radio control for touch and
    // accessibility, and semanticsLabel is attached to that row as its description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton)
            .contentDescription(semanticsLabel)
            .padding(vertical = PuraTheme.globalDimens.paddingSmallPlus),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // onClick is null, so the button itself takes no taps and the row is the only click target
        // for this choice. Both colours are textPrimary, so selected and unselected look different
        // only by the filled dot.
        RadioButton(
            selected = selected,
            onClick = null,
            colors = RadioButtonDefaults.colors(
                selectedColor = PuraTheme.colors.textPrimary,
                unselectedColor = PuraTheme.colors.textPrimary
            )
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
            color = PuraTheme.colors.textPrimary,
            style = PuraTheme.typography.body
        )
    }
}
