/*
 * Puts a padded column of text and numbered tips inside the sheet, then the two buttons below it
 * outside that column. The tips come from a string array, so the resource decides how many there
 * are, and each is numbered by its position.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme

/**
 * The car control screen's help sheet for an unknown fragrance: title, description and numbered
 * tips, then Close and Contact Support.
 */
@Composable
fun CarUnknownFragranceHelpBottomSheet(
    onCloseClicked: () -> Unit,
    onContactSupportClicked: () -> Unit
) {
    // The buttons and trailing spacers are direct children of the sheet, not of the padded Column,
    // so they do not get its horizontal padding.
    BottomSheetWithDragIndicator {
        Column(
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.car_pro_diffuser_unknown_fragrance_help_title),
                style = PuraTheme.typography.bodyXLarge
            )
            // A small gap separates the title from the description.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = stringResource(R.string.car_pro_diffuser_unknown_fragrance_help_description_refresh),
                style = PuraTheme.typography.body
            )
            // A larger gap sets the tip list apart from the description.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // The index starts at 0, so the first tip shows "1" and the third shows "3". Each
            // circle is filled with the background colour, with its number and outline in the
            // filled-button colour.
            stringArrayResource(R.array.car_diffuser_unknown_fragrance_help_tips).forEachIndexed { index, tip ->
                TipText(
                    tipNumber = (index + 1).toString(),
                    tipDescriptionText = tip,
                    circleColor = PuraTheme.colors.background,
                    textColor = PuraTheme.colors.buttonFilled,
                    strokeColor = PuraTheme.colors.buttonFilled,
                    verticalAlignment = Alignment.CenterVertically,
                    numberStyle = PuraTheme.typography.bodySmall,
                    descriptionStyle = PuraTheme.typography.body,
                    modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmall)
                )
            }
        }
        // This gap adds to the last tip's own small bottom padding before the Close button.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        // Close only calls onCloseClicked; hiding the sheet is left to the caller.
        FilledButton(onClick = onCloseClicked, content = { ButtonText(stringResource(R.string.global_close)) })
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Contact Support is drawn as underlined text rather than as a second filled button.
        TextButton(
            onClick = onContactSupportClicked,
            content = { UnderlinedButtonTextNew(stringResource(R.string.global_contact_support)) }
        )
        // The 32-sized gap keeps the last button clear of the sheet's bottom edge.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
    }
}
