package unnamed

import androidx.compose.runtime.Composable

/**
 * Confirmation dialog with a no-op submit callback.
 */
internal object RetryButtonLambda {

    private fun noOp() {}

    @Composable
    fun renderRetryButton() {
        // Submitting calls noOp, so confirming the dialog has no effect.
        showConfirmationDialog(
            onSubmit = { noOp() },
        )
    }
}
