/*
 * Shows a modal confirmation dialog with a header, a body text and a single outlined button,
 * styled with the PuraTheme colors and typography. It keeps no state of its own. The caller
 * decides when it is in composition and handles both callbacks. A preview renders it with lorem
 * ipsum text.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.datasource.LoremIpsum
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * buttonText falls back to the global okay string resource, which is resolved during composition.
 * A button click calls only onButtonClick and never onDismissRequest, so the caller must remove
 * the dialog itself if it should close after the click.
 */
@Composable
fun ConfirmationDialog(
    header: String,
    body: String,
    onDismissRequest: () -> Unit,
    onButtonClick: () -> Unit,
    buttonText: String = stringResource(R.string.global_okay)
) {
    // These three dimensions are read once and reused for the outer padding and the two spacers,
    // while the header and body paddings are looked up inline.
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingLarge = dimensionResource(R.dimen.padding_large)
    val paddingXLarge = dimensionResource(R.dimen.padding_xlarge)
    // By default, Compose's Dialog calls onDismissRequest when the user presses back or taps
    // outside the dialog.
    Dialog(onDismissRequest = onDismissRequest) {
        Surface(color = PuraTheme.colors.surface) {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier
                        .padding(paddingXLarge),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = header,
                        modifier = Modifier.padding(
                            vertical = dimensionResource(R.dimen.default_vertical_padding_header_small)
                        ),
                        style = PuraTheme.typography.headerSmall
                    )
                    Spacer(modifier = Modifier.height(paddingSmall))
                    Text(
                        text = body,
                        modifier = Modifier.padding(
                            vertical = dimensionResource(R.dimen.default_vertical_padding_body)
                        ),
                        style = PuraTheme.typography.body
                    )
                    // The gap above the button uses the large padding, while the gap under the
                    // header uses the small one, which sets the action apart from the text.
                    Spacer(modifier = Modifier.height(paddingLarge))
                    OutlinedButton(onClick = onButtonClick) {
                        ButtonText(buttonText)
                    }
                }
            }
        }
    }
}

//region preview data

private fun noOpDismiss() {}

private fun noOpButtonClick() {}

//endregion

//region preview

@Preview
@Composable
fun ConfirmationDialogPreview(
    @PreviewParameter(LoremIpsum::class) loremIpsum: String
) {
    // Header and body are cut to the first 10 and 40 characters of the sample text to keep the
    // preview compact. Both callbacks are the empty functions above, and buttonText keeps its
    // default.
    PuraTheme {
        ConfirmationDialog(
            header = loremIpsum.take(10),
            body = loremIpsum.take(40),
            onDismissRequest = ::noOpDismiss,
            onButtonClick = ::noOpButtonClick
        )
    }
}

//endregion
