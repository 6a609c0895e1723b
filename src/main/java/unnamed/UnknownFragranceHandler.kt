package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import com.daldevio.designsystem.components.PuraDialogBox

/** The unknown-fragrance prompt as a dialog; closing it outside the buttons counts as close. */
@Composable
fun UnknownFragranceHandler(
    roomName: EmojiString,
    onScanFragranceClick: () -> Unit,
    onCloseClick: () -> Unit,
    bayType: DiffuserBayType
) {
    PuraDialogBox(onDismissRequest = onCloseClick) {
        UnknownFragranceDialogContent(roomName, bayType, onScanFragranceClick, onCloseClick)
    }
}
