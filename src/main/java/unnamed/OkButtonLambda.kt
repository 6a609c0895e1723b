/*
 * Renders the shared OK string from the base module's resources as plain button text.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Content of the OK FilledButton.
 */
internal object OkButtonLambda {
    @Composable
    fun renderOkButton(scope: FilledButtonScope) {
        ButtonText(
            text = stringResource(com.daldevio.base.R.string.global_ok),
        )
    }
}
