package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldevio.base.utility.contentDescription
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.utility.ButtonDetails

/** A screen's bottom buttons: the filled [primaryButton] over the text [secondaryButton]. */
@Composable
fun DualButtons(
    primaryButton: ButtonDetails,
    modifier: Modifier = Modifier,
    secondaryButton: ButtonDetails,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        FilledButton(
            onClick = primaryButton.action,
            modifier = Modifier.fillMaxWidth().contentDescription(primaryButton.contentDescription ?: primaryButton.text),
            horizontalPadding = 0.dp,
            enabled = primaryButton.isEnabled,
        ) { ButtonText(primaryButton.text) }
        TextButton(
            onClick = secondaryButton.action,
            modifier = Modifier.fillMaxWidth().contentDescription(secondaryButton.contentDescription ?: secondaryButton.text),
            horizontalPadding = 0.dp,
            enabled = secondaryButton.isEnabled,
        ) { ButtonText(secondaryButton.text) }
    }
}
