/*
 * Supplies the continue button's content: ButtonText showing the global_continue string resource.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object ContinueButtonLambda {
    @Composable
    fun drawContinueButton(scope: FilledButtonScope) {
        ButtonText(
            text = stringResource(id = R.string.global_continue),
        )
    }
}
