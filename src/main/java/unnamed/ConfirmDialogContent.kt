package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.CustomDialogWithIconContent
import com.daldevio.designsystem.utility.ButtonDetails

/**
 * Content of the confirm dialog: title, text, a confirm button, an optional dismiss button, and a
 * close button in the top end corner. Each button is a label with its click action.
 */
@Composable
fun ConfirmDialogContent(
    title: String?,
    text: String?,
    btnConfirm: Pair<String, () -> Unit>,
    btnDismiss: Pair<String, () -> Unit>?,
    onCloseClicked: () -> Unit,
) {
    Box {
        CustomDialogWithIconContent(
            title = title.orEmpty(),
            message = text,
            iconRes = null,
            outlinedButtonDetails = null,
            confirmButtonDetails = ButtonDetails(text = btnConfirm.first, action = btnConfirm.second),
            dismissButtonDetails = btnDismiss?.let { ButtonDetails(text = it.first, action = it.second) },
        )
        CloseButton(onClick = onCloseClicked, modifier = Modifier.align(Alignment.TopEnd))
    }
}
