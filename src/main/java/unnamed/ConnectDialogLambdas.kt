package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Shared lambdas for the connect-to-saved-network dialog.
 */
object ConnectDialogLambdas {

    /** Label of the filled "Connect" button */
    val filledButtonLambda: @Composable (ButtonScope.() -> Unit) = {
        ButtonText(
            text = stringResource(R.string.connect_to_saved_network_connect)
        )
    }

    /** Label of the secondary "Choose different network" button */
    val textButtonLambda: @Composable (ButtonScope.() -> Unit) = {
        ButtonText(
            text = stringResource(R.string.connect_to_saved_network_choose_different_network)
        )
    }

    /** Dialog with sample text and no-op callbacks */
    val testDialogLambda: @Composable () -> Unit = {
        TextAlertDialog(
            dialogText = "Test",
            onConfirmation = {},
            onDismissRequest = {}
        )
    }
}
