/*
 * Holds reusable composable lambdas: a continue-button label and two previews of
 * DevicePlugInPlusScreen whose callbacks do nothing.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

object DevicePlugInPlusSingletons {
    /**
     * Each handler returns Unit and has no other effect, so taps in the previews change nothing.
     */
    private fun onFirstNoOp() = Unit

    private fun onSecondNoOp() = Unit

    private fun onThirdNoOp() = Unit

    /**
     * The lambda has a ButtonScope receiver, so it can only be invoked where a ButtonScope is in
     * scope.
     */
    val continueButton: @Composable ButtonScope.() -> Unit = {
        ButtonText(
            text = stringResource(R.string.global_continue),
        )
    }

    /**
     * Both previews share the no-op handlers and differ only in isReset.
     */
    val plugInPreviewFalse: @Composable () -> Unit = {
        DevicePlugInPlusScreen(
            onContinueClick = { onFirstNoOp() },
            onCloseButtonClick = { onSecondNoOp() },
            onWhereIsTheResetButtonClicked = { onThirdNoOp() },
            isReset = false,
        )
    }

    val plugInPreviewTrue: @Composable () -> Unit = {
        DevicePlugInPlusScreen(
            onContinueClick = { onFirstNoOp() },
            onCloseButtonClick = { onSecondNoOp() },
            onWhereIsTheResetButtonClicked = { onThirdNoOp() },
            isReset = true,
        )
    }
}
