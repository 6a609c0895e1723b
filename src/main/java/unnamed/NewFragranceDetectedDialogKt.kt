/*
 * Wraps NewFragranceDetectedDialogContent in the app theme and a dialog box. The same onDismiss
 * callback goes both to the dialog box and to the content.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.components.PuraDialogBox
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun NewFragranceDetectedDialog(
    roomName: String,
    fragranceName: String,
    fragranceVialUrl: String,
    onDismiss: () -> Unit
) {
    PuraTheme {
        PuraDialogBox(onDismiss) {
            NewFragranceDetectedDialogContent(
                roomName,
                fragranceName,
                fragranceVialUrl,
                onDismiss
            )
        }
    }
}
