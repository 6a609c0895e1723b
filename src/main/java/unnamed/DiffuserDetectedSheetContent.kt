/*
 * Renders one detected diffuser: its model name, display name, set-up button and need-help link.
 * getDiffuserDetectedSheetData packs the name and callbacks into DiffuserDetectedSheetData,
 * putting the model name in place of a blank name. DiffuserDetectedSheetContent reads only that
 * object and the model. A need-help tap runs the logging callback, then the caller's extra action,
 * then opens the help URL through the composition's UriHandler.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.theme.PuraTheme

/**
 * What a detected-diffuser page shows and does: the diffuser's name, the set-up action and the
 * help article behind the need-help link.
 */
class DiffuserDetectedSheetData(
    val diffuserName: String,
    val onAddDiffuserClick: () -> Unit,
    val onNeedHelpTapped: () -> Unit,
    val helpCenterUrl: String,
    val onNeedHelpClickAdditionalAction: () -> Unit,
)

/**
 * ifBlank swaps only an empty or all-whitespace name, such as "  ". A non-blank name, even one
 * with surrounding spaces, passes through unchanged.
 */
fun getDiffuserDetectedSheetData(
    diffuserModel: DiffuserModel,
    diffuserName: String,
    onAddDiffuserClick: () -> Unit,
    onNeedHelpTapped: () -> Unit,
    helpCenterUrl: String,
    onNeedHelpClickAdditionalAction: () -> Unit,
) = DiffuserDetectedSheetData(
    // A diffuser that advertises no name is shown by its model name.
    diffuserName = diffuserName.ifBlank { diffuserModel.modelName },
    onAddDiffuserClick = onAddDiffuserClick,
    onNeedHelpTapped = onNeedHelpTapped,
    helpCenterUrl = helpCenterUrl,
    onNeedHelpClickAdditionalAction = onNeedHelpClickAdditionalAction,
)

/**
 * One detected diffuser: its model and name, the set-up button, and the need-help link, which logs
 * the tap and opens the model's set-up article.
 */
@Composable
fun DiffuserDetectedSheetContent(
    model: DiffuserModel,
    diffuserDetectedSheetData: DiffuserDetectedSheetData,
) {
    // The handler is read during composition because the click lambda that calls openUri cannot
    // read a CompositionLocal.
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The model name heads the page and the display name sits below it, so a nameless diffuser
        // shows the model name twice.
        Text(text = model.modelName, style = PuraTheme.typography.bodyXLarge)
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        Text(text = diffuserDetectedSheetData.diffuserName, style = PuraTheme.typography.body)
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        FilledButton(
            onClick = diffuserDetectedSheetData.onAddDiffuserClick,
            content = { ButtonText(stringResource(R.string.diffuser_list_empty_set_up_diffuser_button)) }
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Both callbacks run before the link opens, so the tap is logged even if opening the URI
        // fails.
        TextButton(
            onClick = {
                diffuserDetectedSheetData.onNeedHelpTapped()
                diffuserDetectedSheetData.onNeedHelpClickAdditionalAction()
                uriHandler.openUri(diffuserDetectedSheetData.helpCenterUrl)
            },
            content = { UnderlinedButtonTextNew(stringResource(R.string.global_need_help_contact_us)) }
        )
    }
}
