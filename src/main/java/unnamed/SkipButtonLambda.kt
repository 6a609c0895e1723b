/*
 * Supplies the skip button's content: UnderlinedButtonTextNew showing the learn_more_skip_button
 * string resource.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

object SkipButtonLambda {

    @Composable
    fun drawSkipButton(scope: FilledButtonScope) {
        UnderlinedButtonTextNew(
            text = stringResource(id = R.string.learn_more_skip_button),
        )
    }
}
