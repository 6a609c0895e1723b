/*
 * Holds fixed composable lambdas, each created once as a field of this object. They render the
 * ambient mode and Wi-Fi bottom sheets, a light control and buttons, using fixed sample data and
 * callbacks that do nothing.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletons2 {
    /**
     * The FilledButtonScope receiver means this lambda can only be passed as a filled button's
     * content. It shows the Wi-Fi sheet's change-button label, read from a string resource.
     */
    internal val wifiButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonText(StringResources3.stringResource(StringRes.wifi_info_sheet_change_wifi_button))
    }

    internal val toggleContent: @Composable () -> Unit = {
        ambientModeBottomSheet(ambientModeEnabled = true, false, { })
    }

    /**
     * Uses a made-up network with a GOOD signal and three empty callbacks.
     */
    internal val screenViewedContent: @Composable () -> Unit = {
        val wifiInfo = WifiInfo("SSID-Name", SignalStrength.GOOD)

        wifiNetworkInfoBottomSheet(
            hasNetwork = true,
            network = wifiInfo,
            { },
            { },
            { },
        )
    }

    /**
     * Uses the nightlight default settings and three empty callbacks.
     */
    internal val sliderContent: @Composable () -> Unit = {
        val lightSettings = LightSettings.NightlightDefaults.createDefault()

        drawLightControlContent(lightSettings, { }, { }, { }, false, true)
    }

    internal val turnOnButtonContent: @Composable FilledButtonScope.() -> Unit = {
        ButtonTextWithProgressIndicator(
            textContent = ("Turn on"),
            enabled = true,
            buttonColors = AppTheme.colors.buttonColors,
        )
    }

    /**
     * The top and bottom padding come from dimension resources. The button is disabled, its click
     * handler is empty and turnOnButtonContent supplies its label.
     */
    internal val paddedButtonContent: @Composable () -> Unit = {
        val modifier = Modifier.padding(
            top = DimensionResources.dimensionResource(R.dimen.padding_32),
            bottom = DimensionResources.dimensionResource(R.dimen.padding_80),
        )

        FilledButton(onClick = {}, modifier = modifier, enabled = false, content = turnOnButtonContent)
    }
}
