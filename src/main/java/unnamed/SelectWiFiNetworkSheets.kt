/*
 * Compose pieces of the Wi-Fi set-up screens: the scanned network list and sheets for no networks
 * found, a saved network, an unsupported network, set-up tips and the 2.4 GHz explanation, plus
 * the remember-network checkbox. Every piece receives its data and callbacks as parameters and
 * keeps no state. The caller therefore owns the selection, the checkbox value and which sheet is
 * open. Headers go through WifiConfigurationHeader, and the saved network's name is formatted into
 * both its title and body strings.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraCheckbox
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.bottomsheet.SimpleTwoActionsBottomSheet
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.base.R

/** The diffuser being set up, as the Wi-Fi set-up tips sheet shows it. */
data class SetupDeviceInfo(val macAddress: String, val hwVersion: DiffuserVersion, val fwVersion: DiffuserVersion)

/** Title and body of the network selection screen. */
@Composable
fun SelectWiFiNetworkScreenHeader() =
    WifiConfigurationHeader(stringResource(R.string.select_wifi_network_header), stringResource(R.string.select_wifi_network_body))

/** The scanned networks; the selected one is shown in bold and a tap selects another. */
@Composable
fun NetworkSelectionWheel(list: List<WifiAccessPoint>, selected: WifiAccessPoint, onSelected: (WifiAccessPoint) -> Unit, modifier: Modifier = Modifier) {
    /**
     * Lazy, so only visible rows are composed. The caller's modifier is kept, with width filling
     * added after it.
     */
    LazyColumn(modifier = modifier.fillMaxWidth()) {
        // The selection is compared with ==, using WifiAccessPoint's equals rather than list
        // position. On each row, clickable comes before padding, so the padded area is tappable as
        // well.
        items(list) { network ->
            Text(
                text = network.ssid,
                style = PuraTheme.typography.bodyLarge,
                fontWeight = if (network == selected) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier.fillMaxWidth().clickable { onSelected(network) }.padding(PuraTheme.globalDimens.paddingNormal),
            )
        }
    }
}

/**
 * Retrying is the primary action and the set-up tips the secondary. Both only invoke the caller's
 * callbacks.
 */
@Composable
fun NoWiFiNetworksSheet(onTryAgain: () -> Unit, onSetupTips: () -> Unit) = SimpleTwoActionsBottomSheet(
    title = stringResource(R.string.select_wifi_empty_state_header),
    description = stringResource(R.string.select_wifi_empty_state_body),
    primaryButtonDetails = PrimaryButtonDetails(buttonDetails = ButtonDetails(stringResource(R.string.global_try_again), onTryAgain)),
    secondaryButtonDetails = ButtonDetails(stringResource(R.string.global_diffuser_setup_tips), onSetupTips),
)

/**
 * wifiNetworkName is passed as a format argument to both the title and body strings. Connecting is
 * the primary action and choosing another network the secondary.
 */
@Composable
fun SavedNetworkSheet(wifiNetworkName: String, onYesConnectClick: () -> Unit, onChooseDifferentNetworkClick: () -> Unit) =
    SimpleTwoActionsBottomSheet(
        title = stringResource(R.string.connect_to_saved_network_header, wifiNetworkName),
        description = stringResource(R.string.connect_to_saved_network_body, wifiNetworkName),
        primaryButtonDetails = PrimaryButtonDetails(buttonDetails = ButtonDetails(stringResource(R.string.connect_to_saved_network_connect), onYesConnectClick)),
        secondaryButtonDetails = ButtonDetails(stringResource(R.string.connect_to_saved_network_choose_different_network), onChooseDifferentNetworkClick),
    )

/** An open network (no password) cannot be used; the only action closes the sheet. */
@Composable
fun ThisNetworkNotSupportedSheet(onClose: () -> Unit) {
    // Large padding surrounds the content, and the spacer puts the same gap between the header and
    // the button.
    Column(modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge)) {
        WifiConfigurationHeader(stringResource(R.string.this_network_not_supported_header), stringResource(R.string.this_network_not_supported_body))
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
        // Full-width okay button whose only effect is calling onClose.
        FilledButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) { ButtonText(stringResource(R.string.global_okay)) }
    }
}

/** Tips for the Wi-Fi set-up with the diffuser's addresses and versions, entering a network by hand and the support article. */
@Composable
fun WiFiSetupTipsSheet(diffuser: SetupDeviceInfo, closeBottomSheetClick: () -> Unit, enterWiFiManuallyClick: () -> Unit, howToConnectClick: () -> Unit) {
    // Padding is applied at the bottom only, so the top bar and buttons reach the side edges.
    Column(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingLarge)) {
        // The top bar's close icon calls closeBottomSheetClick.
        TopNavigationBar(onCloseClick = closeBottomSheetClick)
        WifiConfigurationHeader(stringResource(R.string.wifi_setup_tips_header), stringResource(R.string.wifi_setup_tips_note))
        Column(modifier = Modifier.padding(PuraTheme.globalDimens.paddingLarge)) {
            Text(stringResource(R.string.wifi_setup_tips_diffuser_info_text), style = PuraTheme.typography.bodySemiBold)
            // The label and value are joined with a space in code rather than formatted by the
            // string resource.
            Text("${stringResource(R.string.wifi_setup_tips_mac_address_text)} ${diffuser.macAddress}", style = PuraTheme.typography.body)
            // Both versions print through DiffuserVersion's string form, separated by a slash, for
            // example label then hw / fw.
            Text("${stringResource(R.string.wifi_setup_tips_hw_fw_version_text)} ${diffuser.hwVersion} / ${diffuser.fwVersion}", style = PuraTheme.typography.body)
        }
        // Entering a network by hand is the full-width primary action.
        FilledButton(onClick = enterWiFiManuallyClick, modifier = Modifier.fillMaxWidth()) { ButtonText(stringResource(R.string.wifi_setup_tips_enter_wifi_manually)) }
        // The secondary text button hands off to howToConnectClick.
        TextButton(onClick = howToConnectClick, modifier = Modifier.fillMaxWidth()) { ButtonText(stringResource(R.string.wifi_setup_tips_read_support_article)) }
    }
}

/** What 2.4 GHz Wi-Fi is, as the body of the info sheet. */
object GHzWiFiInfoSheetContent {
    /**
     * Kept as a ColumnScope lambda, so a hosting sheet can place it directly inside its own
     * column.
     */
    val Default: @Composable ColumnScope.() -> Unit = {
        WifiConfigurationHeader(stringResource(R.string.what_is_2ghz_wi_fi_text), stringResource(R.string.enter_wifi_manually_2ghz_note))
    }

    /**
     * Wraps Default in a Column so it can be rendered on its own, for example in a preview.
     */
    @Composable
    fun previewContent() = Column(content = Default)
}

/** "Remember this network" with its checkbox, under the Wi-Fi password. */
@Composable
fun RememberNetworkCheckbox(checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) {
    // Centers the checkbox and label vertically. Only the checkbox reacts to taps, because the
    // label has no click handler.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        PuraCheckbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(stringResource(R.string.wifi_credentials_remember_network_checkbox), style = PuraTheme.typography.body)
    }
}
