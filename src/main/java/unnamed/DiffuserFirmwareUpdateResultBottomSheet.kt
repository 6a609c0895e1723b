/*
 * Shows the result of a diffuser firmware update as bottom sheet content. The entry composable
 * picks a success or failure sheet from the result type. Both sheets fill in one shared layout
 * with a title, a description and an optional button, and only the failure sheet wires its button
 * to the retry callback.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserUpdateResultBottomSheetType
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun DiffuserFirmwareUpdateResultBottomSheetContent(
    bottomSheetType: DiffuserUpdateResultBottomSheetType,
    onRetryUpdateClick: () -> Unit,
) {
    // Only UPDATE_COMPLETE leads to the success sheet, and every other enum value, including any
    // added later, shows the failure sheet with its retry button.
    when (bottomSheetType) {
        DiffuserUpdateResultBottomSheetType.UPDATE_COMPLETE -> FirmwareUpdateSuccessBottomSheet()

        else -> FirmwareUpdateFailBottomSheet(onRetryUpdateClick)
    }
}

@Composable
@Suppress("EmptyFunctionBlock")
fun FirmwareUpdateBottomSheetContent(
    title: String,
    description: String,
    buttonText: String? = null,
    onButtonClick: () -> Unit = {},
) {
    // The two padding calls stack, so the content gets large horizontal insets plus a separate 32
    // bottom inset that keeps it off the sheet's lower edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .padding(bottom = PuraTheme.globalDimens.padding32),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = title,
            style = PuraTheme.typography.headerSmall,
        )

        Text(
            text = description,
            modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmall),
            style = PuraTheme.typography.body,
        )

        // The button is only shown when there is a non-blank label for it
        if (buttonText?.isNotBlank() == true) {
            // The spacer sits inside the button branch, so a sheet without a button ends right
            // after the description with no empty gap.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            FilledButton(onClick = onButtonClick, content = { ButtonText(buttonText) })
        }
    }
}

/**
 * The button label reuses the global update string, and tapping it calls onRetryUpdateClick, which
 * was passed down from the entry composable.
 */
@Composable
fun FirmwareUpdateFailBottomSheet(onRetryUpdateClick: () -> Unit) {
    FirmwareUpdateBottomSheetContent(
        title = stringResource(R.string.car_diffuser_update_failed_sheet_title),
        description = stringResource(R.string.car_diffuser_update_failed_sheet_description),
        buttonText = stringResource(R.string.global_update),
        onButtonClick = onRetryUpdateClick,
    )
}

/**
 * No buttonText is passed, so the null default hides the button and this sheet offers no action.
 */
@Composable
fun FirmwareUpdateSuccessBottomSheet() {
    FirmwareUpdateBottomSheetContent(
        title = stringResource(R.string.car_diffuser_update_complete_sheet_title),
        description = stringResource(R.string.car_diffuser_update_complete_sheet_description),
    )
}
