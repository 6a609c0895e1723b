/*
 * Lays out one full-width row with the label at the start and the value at the end, both in the
 * theme's body style and the value in bold. SpaceBetween puts all leftover width between the two
 * texts, so a short label and a short value sit at opposite edges.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.daldevio.designsystem.theme.PuraTheme

/** A label on the left and its value on the right, on one line. */
@Composable
fun LabelValueRow(label: String, value: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = PuraTheme.typography.body)
        Text(text = value, style = PuraTheme.typography.body, fontWeight = FontWeight.Bold)
    }
}
