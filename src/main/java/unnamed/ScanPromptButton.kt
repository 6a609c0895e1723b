package unnamed

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.android.R

/** The top bar's add-diffuser button: starts the pairing scan; not tappable while the pairing sheet is open. */
object ScanPromptButton {
    @Composable
    fun show(isBottomSheetExpanded: Boolean, onClick: () -> Unit) {
        Button(isBottomSheetExpanded, onClick, Modifier)
    }

    /** The same button for the collapsed top bar, drawn dimmed. */
    @Composable
    fun showDimmed(isBottomSheetExpanded: Boolean, onClick: () -> Unit) {
        Button(isBottomSheetExpanded, onClick, Modifier.alpha(0.6f))
    }

    @Composable
    private fun Button(isBottomSheetExpanded: Boolean, onClick: () -> Unit, modifier: Modifier) {
        IconButton(onClick = onClick, enabled = !isBottomSheetExpanded, modifier = modifier) {
            Icon(
                painter = painterResource(R.drawable.ic_plus_diffuser_small),
                contentDescription = stringResource(R.string.fragment_rooms_add_diffuser),
            )
        }
    }
}
