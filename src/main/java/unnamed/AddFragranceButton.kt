/*
 * Full-width outlined button that shows the given text and calls onClick when tapped; fillMaxWidth
 * is chained onto the caller's modifier, so the caller's own modifiers come first.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.OutlinedButton

/** The "add fragrance" button of a product list. */
object AddFragranceButton {
    @Composable
    fun Content(buttonText: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
        OutlinedButton(onClick = onClick, modifier = modifier.fillMaxWidth()) { ButtonText(buttonText) }
    }
}
