/*
 * Shows a generic API-error dialog that puts the given error code into its body text and offers
 * try-again and contact-support buttons. A preview renders it inside PuraTheme with a sample code.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

import com.daldevio.base.R

@Composable
fun GenericErrorCodeDialog(
    errorCode: String,
    onTryAgainClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    onDialogTertiaryAction: () -> Unit = { }
) {
    // Dismiss requests go to onDialogTertiaryAction, which does nothing unless the caller passes
    // an action. The body text is aligned to the start rather than centred.
    PuraDialog(
        title = stringResource(R.string.dialog_api_request_error_occurred_title),
        body = stringResource(R.string.dialog_generic_error_with_code, errorCode),
        primaryButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_try_again),
            action = onTryAgainClicked
        ),
        secondaryButtonDetails = ButtonDetails(
            text = stringResource(R.string.global_contact_support),
            action = onContactSupportClicked
        ),
        onDismissRequest = onDialogTertiaryAction,
        textAlign = TextAlign.Start,
    )
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun GenericErrorCodeDialogPreview() {
    // Renders inside PuraTheme with no-op button callbacks; the tertiary action keeps its empty
    // default.
    PuraTheme {
        GenericErrorCodeDialog(
            errorCode = "Error code hhN98",
            onTryAgainClicked = { },
            onContactSupportClicked = { }
        )
    }
}
