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
import com.daldevio.base.R

@Composable
fun DiffuserFirmwareUpdateResultBottomSheetContent(
    bottomSheetType: BottomSheetType,
    onRetryUpdateClick: () -> Unit,
) {
    // Any type other than UPDATE_COMPLETE, including ones added later, shows the failure sheet
    // with a retry action.
    when (bottomSheetType) {
        BottomSheetType.UPDATE_COMPLETE -> FirmwareUpdateSuccessBottomSheet()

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
    // The two padding calls add up: horizontal screen padding first, then extra bottom padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppTheme.dimens.screenPadding)
            .padding(bottom = AppTheme.dimens.sheetBottomPadding),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = title,
            style = AppTheme.typography.headline,
        )

        Text(
            text = description,
            modifier = Modifier.padding(top = AppTheme.dimens.titleSpacing),
            style = AppTheme.typography.body,
        )

        // The button is only shown when there is a non-blank label for it
        if (buttonText?.isNotBlank() == true) {
            // The spacer is inside the branch so there is no trailing gap when the button is
            // hidden.
            Spacer(modifier = Modifier.height(AppTheme.dimens.buttonSpacing))

            FilledButton(
                onClick = onButtonClick,
                height = AppTheme.dimens.buttonHeight,
            ) {
                ButtonText(text = buttonText)
            }
        }
    }
}

@Composable
fun FirmwareUpdateFailBottomSheet(onRetryUpdateClick: () -> Unit) {
    FirmwareUpdateBottomSheetContent(
        title = string(StringResources.car_diffuser_update_failed_sheet_title),
        description = string(StringResources.car_diffuser_update_failed_sheet_description),
        buttonText = string(R.string.global_update),
        onButtonClick = onRetryUpdateClick,
    )
}

@Composable
fun FirmwareUpdateSuccessBottomSheet() {
    // No button text is passed, so the success sheet shows only its title and description.
    FirmwareUpdateBottomSheetContent(
        title = string(StringResources.car_diffuser_update_complete_sheet_title),
        description = string(StringResources.car_diffuser_update_complete_sheet_description),
    )
}
