/*
 * Renders the shared got-it string from the base module's resources as plain button text.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Content of the got-it OutlinedButton.
 */
internal object GotItButtonLambda {
    @Composable
    fun renderGotItButton(scope: FilledButtonScope) {
        ButtonText(
            text = stringResource(com.daldevio.base.R.string.global_got_it),
        )
    }
}
