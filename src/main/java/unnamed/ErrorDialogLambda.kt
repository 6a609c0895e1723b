package unnamed

import androidx.compose.runtime.Composable

/**
 * Error dialog with a sample title and message.
 */
internal object ErrorDialogLambda {

    private fun noOp() {}

    @Composable
    fun renderErrorDialog() {
        // Title and message are literals, not resources. Retry only calls noOp.
        showErrorDialog(
            errorTitle = "Error title",
            errorMessage = "Error message",
            onRetry = { noOp() },
        )
    }
}
