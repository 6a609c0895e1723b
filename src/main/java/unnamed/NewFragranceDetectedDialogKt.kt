package unnamed

import androidx.compose.runtime.Composable

@Composable
fun NewFragranceDetectedDialog(
    roomName: String,
    fragranceName: String,
    fragranceVialUrl: String,
    onDismiss: () -> Unit
) {
    PuraTheme {
        // onDismiss is used both for dismissing the dialog and by its content.
        AppDialog(onDismiss) {
            NewFragranceDetectedDialogContent(
                roomName,
                fragranceName,
                fragranceVialUrl,
                onDismiss
            )
        }
    }
}
