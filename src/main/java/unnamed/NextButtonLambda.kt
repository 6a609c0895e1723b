/*
 * Supplies the next button's content: ButtonText showing the global_stepper_next string resource.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object NextButtonLambda {
    @Composable
    fun drawNextButton(scope: FilledButtonScope) {
        ButtonText(
            text = stringResource(id = R.string.global_stepper_next),
        )
    }
}
