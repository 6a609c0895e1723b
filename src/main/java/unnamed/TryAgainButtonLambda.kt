/*
 * Renders the shared try-again string from the base module's resources as plain button text.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Content of the try-again FilledButton.
 */
internal object TryAgainButtonLambda {
    @Composable
    fun renderTryAgainButton(scope: FilledButtonScope) {
        ButtonText(
            text = stringResource(com.daldevio.base.R.string.global_try_again),
        )
    }
}
