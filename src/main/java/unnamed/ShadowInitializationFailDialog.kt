/*
 * Compose dialogs for three failure cases, each built on DialogComponents.ActionDialog with a
 * title, a body and standard alignment. The first two offer a retry primary button and a go-back
 * secondary button; the claim failure offers only go-back. Every dialog passes an empty onDismiss,
 * so the caller's button lambdas are its only exits.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

/**
 * The default body is resolved from resources at composition time, so callers can supply their own
 * message while keeping the same title and buttons.
 */
@Composable
fun ShadowInitializationFailDialog(
    body: String = stringResource(ConnectBleLayoutIds.dialog_api_request_failed_body),
    onRetryClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val title = stringResource(ConnectBleLayoutIds.dialog_api_request_failed_title)
    val tryAgainButton = stringResource(R.string.global_try_again)
    val goBackButton = stringResource(R.string.global_go_back)

    DialogComponents.ActionDialog(
        title = title,
        body = body,
        primaryButton = ActionItem(
            text = tryAgainButton,
            onClick = onRetryClick
        ),
        secondaryButton = ActionItem(
            text = goBackButton,
            onClick = onBackClick
        ),
        onDismiss = {},
        alignment = DialogAlignment.Standard,
    )
}



@Composable
fun ShadowInitializationGenericFailDialog(errorCode: String, onRetryClick: () -> Unit, onBackClick: () -> Unit) {
    val title = stringResource(ConnectBleLayoutIds.dialog_api_request_failed_title)
    // errorCode is inserted into the generic error string as its format argument.
    val body = stringResource(ConnectBleLayoutIds.dialog_api_request_generic_error_with_code_body, errorCode)
    val tryAgainButton = stringResource(R.string.global_try_again)
    val goBackButton = stringResource(R.string.global_go_back)

    DialogComponents.ActionDialog(
        title = title,
        body = body,
        primaryButton = ActionItem(
            text = tryAgainButton,
            onClick = onRetryClick
        ),
        secondaryButton = ActionItem(
            text = goBackButton,
            onClick = onBackClick
        ),
        onDismiss = {},
        alignment = DialogAlignment.Standard,
    )
}

@Composable
fun ShadowInitializationClaimFailedDialog(errorCode: String, deviceMacAddress: String, onBackClick: () -> Unit) {
    val title = stringResource(ConnectBleLayoutIds.dialog_api_request_error_occurred_title)
    // The claim error string takes two format arguments in order: the error code, then the device
    // MAC address.
    val body = stringResource(ConnectBleLayoutIds.dialog_api_request_claim_error_body, errorCode, deviceMacAddress)
    val goBackButton = stringResource(R.string.global_go_back)

    DialogComponents.ActionDialog(
        title = title,
        body = body,
        primaryButton = ActionItem(
            text = goBackButton,
            onClick = onBackClick
        ),
        secondaryButton = null,
        onDismiss = {},
        alignment = DialogAlignment.Standard,
    )
}
