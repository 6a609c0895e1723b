/*
 * Holds three prebuilt composable lambdas for the unclaim dialog. The submit button label is drawn
 * in the error color, and the cancel label wraps its width. A third lambda shows the dialog with
 * empty callbacks.
 */
package unnamed

import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object UnclaimDiffuserDialogSingletons {

    /**
     * Each ComposableLambdaInstance is created with a fixed integer key, and the a8e scope
     * parameter is not used in its body.
     */
    val submitButtonContent: @Composable (a8e) -> Unit = ComposableLambdaInstance(-248102364, false) { scope: a8e ->
        JText(
            text = stringResource(R.string.dialog_unclaim_submit),
            color = colorResource(ColorResources2.error),
            style = AppTheme.typography.buttonLabel
        )
    }

    /**
     * Unlike submit, the cancel label keeps the default text color.
     */
    val cancelButtonContent: @Composable (a8e) -> Unit = ComposableLambdaInstance(-2082674565, false) { scope: a8e ->
        JText(
            text = stringResource(R.string.dialog_unclaim_cancel),
            modifier = Modifier.wrapContentWidth(),
            style = AppTheme.typography.buttonLabel
        )
    }

    // Shows the dialog with no-op dismiss and confirm callbacks.
    val confirmDialogContent: @Composable () -> Unit = ComposableLambdaInstance(-721187248, false) {
        UnclaimDiffuserAlertDialog({}, {})
    }
}
