/*
 * Shows the mini diffuser setup tips by filling the two slots of DeviceSetupTipsV4Template, with
 * an illustration on top and three numbered tips below. The close and support-article callbacks go
 * straight to the template, while the app-version and app-settings callbacks go to the second and
 * third tips.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

@Composable
fun DeviceSetupMiniTips(
    onCloseButtonClicked: () -> Unit,
    onReadSupportArticleClicked: () -> Unit,
    onAppVersionClicked: () -> Unit,
    onAppSettingsClicked: () -> Unit
) {
    // Read once so the same dimension serves as the box's bottom padding and, negated, as the
    // image's horizontal offset.
    val paddingNormal = dimensionResource(id = R.dimen.padding_normal)
    // The bottom slot numbers its tips itself: the first passes 1 into the tip-number format
    // string and the other two get step numbers 2 and 3, so reordering the tips means changing
    // these values by hand.
    DeviceSetupTipsV4Template(
        onCloseButtonClicked = onCloseButtonClicked,
        onReadSupportArticleClicked = onReadSupportArticleClicked,
        topSlot = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = paddingNormal),
                contentAlignment = Alignment.Center
            ) {
                // The image takes 75% of the box's width and height, anchored top-center, and Fit
                // keeps its aspect ratio inside that area; the offset moves only where it is
                // drawn, not the box's layout.
                Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_reset_mini),
                    contentDescription = stringResource(id = R.string.cd_device_setup_dialog_mini_diffuser_image),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxSize(0.75f)
                        // shift the image left by the normal padding
                        .offset(x = -paddingNormal),
                    contentScale = ContentScale.Fit
                )
            }
        },
        bottomSlot ={
            tipNumberTextEntry(
                valueText = stringResource(id = R.string.wifi_setup_tip_number_text, 1),
                tipText = stringResource(id = R.string.device_setup_tip_one_text),
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = colorResource(id = R.color.white),
                textColor = colorResource(id = R.color.black)
            )
            
            tipLatestAppVersion(
                stepNumber = 2,
                onVersionClicked = onAppVersionClicked
            )

            tipBluetoothPermission(
                stepNumber = 3,
                onAppSettingsClicked = onAppSettingsClicked
            )
        }
    )
}
