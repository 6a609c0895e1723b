/*
 * Builds every fragrance set-up bottom sheet from one private layout. Each public sheet passes
 * string ids for its title, an optional body, a primary button and an optional secondary button,
 * along with their click handlers. A sheet may also add a vial image or disable its primary
 * button. A null body or null secondary label drops that text or button together with the spacer
 * above it.
 */
package unnamed

import coil3.compose.AsyncImage
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/** Asks whether to go on with one fragrance only (continue) or go back and insert the second one. */
@Composable
fun OnlyOneFragranceSheet(onContinue: () -> Unit, onSkipBayClicked: () -> Unit) = FragranceSetupSheet(
    R.string.only_one_fragrance_detected_title, R.string.only_one_fragrance_detected_description,
    R.string.global_continue, onContinue, R.string.global_cancel, onSkipBayClicked
)

/** Shown when the diffuser detects no vial: scan the vials' codes instead, or read how detection works. */
@Composable
fun FragrancesNotDetectingSheet(onScanFragranceClicked: () -> Unit, onLearnMoreClicked: () -> Unit) = FragranceSetupSheet(
    R.string.fragrance_setup_dont_see_fragrance_button, null,
    R.string.scan_fragrance_vials, onScanFragranceClicked, R.string.global_learn_more, onLearnMoreClicked
)

/** A vial the diffuser could not identify: its fragrance code is scanned instead. */
@Composable
fun UnknownFragranceSheet(diffuserModel: DiffuserModel, bayType: DiffuserBayType, onScanFragranceClicked: () -> Unit) =
    FragranceSetupSheet(
        R.string.unknown_fragrance_dialog_header, R.string.unknown_fragrance_dialog_body,
        R.string.unknown_fragrance_dialog_scan_fragrance_code, onScanFragranceClicked, null, {}
    )

/** The scanned vial's fragrance for a bay: save it (disabled while saving) or scan the code again. */
@Composable
fun FragranceConfirmationSheet(
    diffuserModel: DiffuserModel,
    diffuserBayType: DiffuserBayType,
    vialUrl: String,
    updatingFragrance: Boolean,
    onSelectConfirmButton: () -> Unit,
    onSelectScanButton: () -> Unit,
) = FragranceSetupSheet(
    R.string.confirm_fragrance_header, R.string.confirm_fragrance_body, R.string.global_save_and_continue, onSelectConfirmButton,
    R.string.confirm_fragrance_rescan_code, onSelectScanButton, imageUrl = vialUrl, isPrimaryEnabled = !updatingFragrance
)

/**
 * title, body, primary and secondary are string resource ids. onSecondary can only fire when
 * secondary is non-null, because otherwise its button is not drawn.
 */
@Composable
private fun FragranceSetupSheet(
    title: Int, body: Int?, primary: Int, onPrimary: () -> Unit, secondary: Int?, onSecondary: () -> Unit,
    imageUrl: String? = null, isPrimaryEnabled: Boolean = true,
) {
    // The outer column pads only the bottom, so the buttons sit outside the horizontally padded
    // inner column that holds the image and texts.
    BottomSheetWithDragIndicator {
        Column(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32)) {
            Column(modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)) {
                // When an image URL is given, Coil loads it asynchronously at a fixed height. It
                // has no content description, so accessibility services read only the texts.
                imageUrl?.let { AsyncImage(model = it, contentDescription = null, modifier = Modifier.height(PuraTheme.globalDimens.padding160)) }
                Text(text = stringResource(title), style = PuraTheme.typography.bodyXLarge)
                // The body and its spacer appear together. A title-only sheet, such as the
                // not-detecting one, therefore has no gap under its title.
                body?.let {
                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                    Text(text = stringResource(it), style = PuraTheme.typography.body)
                }
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // isPrimaryEnabled is false in the confirmation sheet while updatingFragrance is true,
            // which stops a second save tap during the update.
            FilledButton(onClick = onPrimary, enabled = isPrimaryEnabled) { ButtonText(stringResource(primary)) }
            // When secondary is null, as in UnknownFragranceSheet, neither the spacer nor the text
            // button is drawn, and the empty handler is never invoked.
            secondary?.let {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                TextButton(onClick = onSecondary) { ButtonText(stringResource(it)) }
            }
        }
    }
}
