/*
 * Renders a panel telling the user that the detected diffuser model differs from the one they
 * wanted, and offers two choices. The detected model picks the illustration and fills the title,
 * description and primary button text. The desired model's name fills only the secondary button
 * label. Both click callbacks go straight to the buttons, so the caller decides what each choice
 * does.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

@Composable
fun DifferentDiffuserModelDetected(
    onPrimaryButtonClick: () -> Unit,
    onSecondaryButtonClick: () -> Unit,
    diffuserModelDesired: DiffuserModel,
    diffuserModelDetected: DiffuserModel
) {
    // Pura 3 shows the v3 wall diffuser image, every other model the v4 one
    val byResource = when (diffuserModelDetected) {
        DiffuserModel.PURA_3 -> R.drawable.ic_wall_v3_diffuser_small
        else -> R.drawable.ic_wall_v4_diffuser_small
    }
    // The outer column on the secondary background centres the image, and the inner column below
    // switches to the main background for the text and buttons.
    Column(
        Modifier.background(PuraTheme.colors.backgroundSecondary),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(byResource),
            contentDescription = stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge),
        )
        Column(
            Modifier.fillMaxWidth().background(PuraTheme.colors.background).padding(PuraTheme.globalDimens.paddingLarge)
        ) {
            // The title, description and primary button all insert the detected model's name as a
            // format argument, so they describe the device that was actually found.
            Text(
                stringResource(
                    R.string.different_diffuser_model_detected_title,
                    diffuserModelDetected.modelName
                ),
                style = PuraTheme.typography.titleSemiBold
            )
            Text(
                stringResource(
                    R.string.different_diffuser_model_detected_description,
                    diffuserModelDetected.modelName
                ),
                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmall),
                style = PuraTheme.typography.body,
            )
            // The primary action spans the full width, with large top spacing to set it apart from
            // the description.
            FilledButton(
                onPrimaryButtonClick, Modifier.fillMaxWidth().padding(
                    top = PuraTheme.globalDimens.paddingLarge,
                ),
                content = { ButtonText(
                    stringResource(
                    R.string.different_diffuser_model_detected_primary_button,
                    diffuserModelDetected.modelName
                ),
                ) }
            )
            // Only this button names the desired model, so the two buttons set the found model
            // against the wanted one; its bottom padding closes the panel.
            OutlinedButton(
                onSecondaryButtonClick,
                Modifier.fillMaxWidth().padding(
                    top = PuraTheme.globalDimens.paddingSmall,
                    bottom = PuraTheme.globalDimens.paddingLarge
                ),
                content = { ButtonText(
                    stringResource(
                    R.string.different_diffuser_model_detected_secondary_button,
                    diffuserModelDesired.modelName
                ),
                ) }
            )
        }
    }
}
