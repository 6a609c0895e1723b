/*
 * Lays out error content as a column: a horizontally inset text block with a title, a body and an
 * optional error-code line, followed by a filled primary button and a text-style secondary button.
 * The caller supplies every string and both click actions, and the composable keeps no state of
 * its own. Two previews render it inside PuraTheme, one without an error code and one with it.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails

import com.daldevio.base.R

/**
 * The button text and onClick come straight from the two details objects, so each button's
 * behaviour lies wholly with the caller; errorCode defaults to null, which hides the code line.
 */
@Composable
fun GeneralErrorSheetContent(
    title: String,
    body: String,
    primaryButtonDetails: PrimaryButtonDetails,
    secondaryButtonDetails: ButtonDetails,
    errorCode: String? = null,
) {
    // Only the outer column adds bottom padding, and only the inner column adds horizontal
    // padding, so the buttons are not given that inset.
    Column(
        modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = PuraTheme.typography.bodyXLarge
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = body,
                style = PuraTheme.typography.body
            )
            // With a null errorCode, both the spacer and the text are skipped, so no empty gap is
            // left; with "500", the string resource is formatted with "500" as its argument.
            errorCode?.let {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                Text(
                    text = stringResource(R.string.error_sheet_error_code, it),
                    style = PuraTheme.typography.body
                )
            }
        }
        // This spacer sits outside the inner column, so it separates the whole text block from the
        // buttons.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        FilledButton(
            onClick = primaryButtonDetails.action,
            content = {
                ButtonText(primaryButtonDetails.text)
            }
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        TextButton(
            onClick = secondaryButtonDetails.action,
            content = {
                UnderlinedButtonTextNew(secondaryButtonDetails.text)
            }
        )
    }
}

/**
 * Leaves errorCode at its null default, so only title, body and buttons show.
 */
@Preview(showBackground = true)
@Composable
fun GeneralErrorSheetContentPreview() {
    PuraTheme(
        content = {
            GeneralErrorSheetContent(
                title = "Something went wrong",
                body = "Please try again.",
                primaryButtonDetails = PrimaryButtonDetails(buttonDetails = ButtonDetails(text = "Try again", action = {})),
                secondaryButtonDetails = ButtonDetails(text = "Cancel", action = {})
            )
        }
    )
}

/**
 * Passes "500", so the formatted error-code line appears below the body.
 */
@Preview(showBackground = true)
@Composable
fun GeneralErrorSheetContentErrorCodePreview() {
    PuraTheme(
        content = {
            GeneralErrorSheetContent(
                title = "Something went wrong",
                body = "Please try again.",
                primaryButtonDetails = PrimaryButtonDetails(buttonDetails = ButtonDetails(text = "Try again", action = {})),
                secondaryButtonDetails = ButtonDetails(text = "Cancel", action = {}),
                errorCode = "500"
            )
        }
    )
}
