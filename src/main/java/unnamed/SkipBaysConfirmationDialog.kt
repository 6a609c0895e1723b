/*
 * Confirmation dialogs shown when the user ends fragrance entry early. SkipBayConfirmationDialog
 * picks one of two dialogs from the diffuser model and the bay flag. Each dialog resolves its
 * strings, pairs two buttons with the caller's callbacks and shows them through PuraDialog.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.utility.ButtonDetails

@Composable
fun InsertSecondFragranceConfirmationDialog(
    onContinue: () -> Unit,
    onSkip: () -> Unit
) {
    // Strings are resolved during composition, so they follow the current locale and
    // configuration.
    val title = stringResource(R.string.dialog_skip_second_fragrance_title)
    val description = stringResource(R.string.dialog_skip_second_fragrance_description)
    val confirmButton = ButtonDetails(
        text = stringResource(R.string.global_continue),
        action = onContinue,
    )
    val dismissButton = ButtonDetails(
        text = stringResource(R.string.global_skip),
        action = onSkip,
    )
    // onDismissRequest is an empty lambda, so a dismiss request runs neither callback; only the
    // two buttons act.
    PuraDialog(
        title = title,
        body = description,
        primaryButtonDetails = confirmButton,
        secondaryButtonDetails = dismissButton,
        onDismissRequest = {})
}

@Composable
fun OneFragranceConfirmationDialog(
    onContinue: () -> Unit,
    onCancel: () -> Unit
) {
    val title = stringResource(R.string.only_one_fragrance)
    val description = stringResource(R.string.dialog_skip_fragrances_description)
    val confirmButton = ButtonDetails(
        text = stringResource(R.string.global_continue),
        action = onContinue,
    )
    val dismissButton = ButtonDetails(
        text = stringResource(R.string.global_cancel),
        action = onCancel,
    )
    PuraDialog(
        title = title,
        body = description,
        primaryButtonDetails = confirmButton,
        secondaryButtonDetails = dismissButton,
        onDismissRequest = {})
}

@Composable
fun SkipBayConfirmationDialog(
    diffuserModel: DiffuserModel,
    hasSecondBay: Boolean,
    onDoneEnteringFragrancesClicked: () -> Unit,
    onCancelClicked: () -> Unit,
) {
    // Only PURA_4 with a second bay gets this dialog. Here Continue calls onCancelClicked, leaving
    // the user in the flow to insert the second fragrance, and Skip calls
    // onDoneEnteringFragrancesClicked.
    if (diffuserModel == DiffuserModel.PURA_4 && hasSecondBay) {
        InsertSecondFragranceConfirmationDialog(
            onContinue = onCancelClicked,
            onSkip = onDoneEnteringFragrancesClicked
        )
    } else {
        // Every other case, such as PURA_4 with hasSecondBay false or any other model, ends up
        // here. Here Continue means done entering fragrances.
        OneFragranceConfirmationDialog(
            onContinue = onDoneEnteringFragrancesClicked,
            onCancel = onCancelClicked
        )
    }
}
