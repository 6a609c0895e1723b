/*
 * Shows a change-Wi-Fi screen by passing an image, header, description, three step strings and two
 * callbacks into ResetButtonScreenTemplateBody. Continue and back clicks go straight to the
 * caller's lambdas, and this function keeps no state of its own beyond the step list.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

@Composable
fun ChangeWifiMiniContent(
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val paddingSmall = dimensionResource(DimenResIds.padding_small)
    val paddingLarge = dimensionResource(DimenResIds.padding_large)

    val continueButton = ButtonConfig(
        stringResource(com.daldevio.base.R.string.global_continue),
        onContinueClick,
        stringResource(MiniStrings.cd_global_btn_continue)
    )

    // remember keeps the same step list across recompositions instead of building a new one each
    // time the screen redraws.
    val stepsArray = remember {
        mutableStateListOf(
            ConnectBleLayoutIds.change_wifi_step_1,
            ConnectBleLayoutIds.change_wifi_step_2,
            ConnectBleLayoutIds.change_wifi_step_3
        )
    }

    // The unnamed false and null are positional arguments, which Kotlin accepts only because every
    // named argument before them sits in its declared position; reordering those named arguments
    // breaks the call.
    ResetButtonScreenTemplateBody(
        imageUrlOld = {
            val modifier = Modifier.padding(
                start = paddingLarge,
                end = paddingLarge,
                bottom = paddingSmall
            )

            val imageHeight = dimensionResource(DimenIds.change_my_wifi_mini_img_height)
            ResetButtonMiniImage(imageHeight = imageHeight, modifier = modifier)
        },
        headerText = stringResource(ConnectBleLayoutIds.change_wifi_header),
        detailsText = stringResource(ConnectBleLayoutIds.change_wifi_description),
        contentListDataArray = stepsArray,
        false,
        hasBackButton = true,
        primaryButton = continueButton,
        null,
        onBackPressed = onBackClick,
    )
}
