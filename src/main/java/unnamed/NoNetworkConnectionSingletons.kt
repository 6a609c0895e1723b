/*
 * Holds two shared composable lambdas: one shows NoNetworkAction with an empty action, the other
 * shows retry-button content using the global retry string.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object NoNetworkConnectionSingletons {

    val noNetworkLambda: @Composable () -> Unit = {
        NoNetworkAction {}
    }

    val retryButtonLambda: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(stringResource(R.string.global_retry))
    }
}
