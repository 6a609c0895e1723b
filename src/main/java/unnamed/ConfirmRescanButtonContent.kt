package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object ConfirmRescanButtonContent {
    /** Label of the text button that confirms rescanning the fragrance code. */
    @Composable
    fun Content(scope: FilledButtonScope) {
        // The label comes from string resources, so it follows the device locale.
        UnderlinedButtonTextNew(
            stringResource(StringResId.confirm_fragrance_rescan_code)
        )
    }
}
