/*
 * Builds a device-setup tips screen from the V4 tips template with the default style. The close
 * and support-article callbacks pass straight through, and the content slot holds three numbered
 * tips: a plain text tip, an app-version tip and a Bluetooth-permission tip.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

@Composable
fun DeviceSetupWallTips(
    onCloseButtonClicked: () -> Unit,
    onReadSupportArticleClicked: () -> Unit,
    onAppVersionClicked: () -> Unit,
    onAppSettingsClicked: () -> Unit,
) {
    DeviceSetupTipsV4Template(
        onCloseButtonClicked,
        onReadSupportArticleClicked,
        DeviceSetupTipsStyle.default(),
        {
            // The first tip's label is formatted from a string resource with the number 1, while
            // the later tips take the plain integers 2 and 3. Reordering or adding tips means
            // renumbering each one by hand.
            TipText(
                tipNumber = stringResource(id = R.string.wifi_setup_tip_number_text, 1),
                text = stringResource(id = R.string.device_setup_tip_one_text),
                modifier = Modifier.fillMaxWidth(),
                tipBackgroundColor = colorResource(id = ColorResources2.white),
                textColor = colorResource(id = ColorResources2.black),
            )
            tipLatestAppVersion(
                tipNumber = 2,
                onAppVersionClicked = onAppVersionClicked,
            )
            tipBluetoothPermission(
                tipNumber = 3,
                onAppSettingsClicked = onAppSettingsClicked,
            )
        },
    )
}
