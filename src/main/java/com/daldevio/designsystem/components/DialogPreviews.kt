/*
 * Previews PuraDialog twice. The first has two buttons and a short description. The second has
 * only a positive button and a longer description that may wrap. Each button is a ButtonDetails
 * that pairs a title with a no-op action, and dismissal goes to its own no-op handler.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import com.daldevio.designsystem.utility.ButtonDetails

@Suppress("EmptyFunctionBlock")
private fun onTryAgainClick(){}

@Suppress("EmptyFunctionBlock")
private fun onGoBackClick(){}

@Suppress("EmptyFunctionBlock")
private fun onDialogDismissClick(){}

@DefaultPreviews
@Composable
fun dialogPreview() {
    // Despite the Text in their names, these values hold full button details, a title and a click
    // action.
    val positiveText = ButtonDetails(title = "Try again", action = ::onTryAgainClick)
    val negativeText = ButtonDetails(title = "Go back", action = ::onGoBackClick)
    PuraDialog(
        title = "Title",
        description = "Lorem Ipsum",
        positiveButtonDetails = positiveText,
        negativeButtonDetails = negativeText,
        onDismiss = ::onDialogDismissClick
    )
}

@Suppress("EmptyFunctionBlock")
private fun onLongTryAgainClick(){}

@Suppress("EmptyFunctionBlock")
private fun onLongDialogConfirmClick(){}

@DefaultPreviews
@Composable
fun dialogLongTextPreview() {
    val positiveButtonDetails = ButtonDetails(title = "Try again", action = ::onLongTryAgainClick)
    // negativeButtonDetails is nullable, so this case passes null to cover a dialog with only the
    // positive button.
    PuraDialog(
        title = "Title",
        description = "Lorem Ipsum Long Text that could take more lines",
        positiveButtonDetails = positiveButtonDetails,
        negativeButtonDetails = null,
        onDismiss = ::onLongDialogConfirmClick
    )
}
