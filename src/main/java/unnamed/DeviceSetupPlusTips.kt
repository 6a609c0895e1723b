/*
 * Composable that fills the V4 tips template with three numbered setup tips and wires the close
 * and support-article callbacks to the template. The first tip, a plus-specific text, is built
 * inline. The app-version and Bluetooth-permission tips come from helpers that receive their own
 * callbacks.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

@Composable
fun DeviceSetupPlusTips(
    onCloseButtonClicked: () -> Unit,
    onReadSupportArticleClicked: () -> Unit,
    onAppVersionClicked: () -> Unit,
    onAppSettingsClicked: () -> Unit,
) = DeviceSetupTipsV4Template(
    closeText = CloseText.default(),
    onReadSupportArticleClicked = onReadSupportArticleClicked,
    onCloseClick = onCloseButtonClicked,
) {
    // Uses white text on a black number badge, with the number formatted through a string
    // resource. The helper tips below take plain numbers 2 and 3, so inserting a tip means
    // renumbering by hand.
    TipText(
        sequenceNumber = stringResource(
            R.string.wifi_setup_tip_number_text,
            1
        ),
        text = stringResource(
            R.string.device_setup_tip_one_plus_text
        ),
        modifier = Modifier.fillMaxWidth(),
        tipTextColor = colorResource(ColorTokens.white),
        tipNumberBackgroundColor = colorResource(ColorTokens.black)
    )

    tipLatestAppVersion(
        sequenceNumber = 2,
        onAppVersionClick = onAppVersionClicked,
    )

    tipBluetoothPermission(
        sequenceNumber = 3,
        onAppSettingsClick = onAppSettingsClicked,
    )
}
