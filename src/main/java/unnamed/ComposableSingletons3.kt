/*
 * Keeps two composable lambdas as shared instances: a button label showing the global OK string,
 * and a call to DiffuserUnclaimedConfirmationDialogPreview with an empty lambda.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R

object ComposableSingletons3 {
    val okButtonLambda: @Composable FilledButtonScope.() -> Unit = { ButtonText(StringResources3.getString(R.string.global_ok)) }
    val retryButtonLambda: @Composable () -> Unit = {
        DiffuserUnclaimedConfirmationDialogPreview { }
    }
}
