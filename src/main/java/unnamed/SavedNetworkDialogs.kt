/*
 * Shows a dialog that offers to join a saved Wi‑Fi network or to choose another one. It logs an
 * analytics screen event built from the current home setup state. It then lays out an icon, a
 * header and a body that both include the SSID, and two buttons. Each button calls back to the
 * caller and does nothing else itself. The caller owns the dialog's visibility and the connect
 * logic.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldevio.base.analytics.ConnectToWiFiAutomaticallyScreenEvent
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupState
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@Composable
internal fun ConnectToSavedNetworkDialog(
    networkSsid: String,
    onConnectClick: () -> Unit,
    onChooseDifferentNetworkClick: () -> Unit
) {
    // Both setup flow and setup version come from the same composition-local setup state, and the
    // current lifecycle owner is passed so the log can follow the screen's lifecycle.
    AnalyticsScreenLog(
        event = ConnectToWiFiAutomaticallyScreenEvent(
            setupFlow = LocalHomeSetupState.current.toAnalyticsFlow(),
            diffuserSetupVersion = LocalHomeSetupState.current.toSetupVersion()
        ),
        lifecycleOwner = LocalLifecycleOwner.current
    )
    val smallPadding = dimensionResource(id = R.dimen.padding_small)
    val largePadding = dimensionResource(id = R.dimen.padding_large)
    // Dismissing the dialog runs the same callback as the "choose a different network" button, so
    // closing it never triggers a connect.
    PuraDialogBox(
        onDismissRequest = onChooseDifferentNetworkClick
    ) {
        // Modifiers run outer to inner: equal large padding on all sides, then scrolling so tall
        // content on small screens stays reachable, then clipping to small rounded corners inside
        // the scroll.
        Column(
            modifier = Modifier
                .padding(
                    start = largePadding,
                    top = largePadding,
                    end = largePadding,
                    bottom = largePadding
                )
                .verticalScroll(
                    state = rememberScrollState()
                )
                .clip(
                    shape = RoundedCornerShape(
                        size = dimensionResource(id = R.dimen.corner_radius_small)
                    )
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_wifi_outlined_thin),
                contentDescription = "",
                modifier = Modifier.size(
                    dimensionResource(id = R.dimen.connect_to_saved_network_wifi_icon_size)
                )
            )
            // The SSID is formatted into the header string, and the header gets vertical padding
            // from its own dimension resource.
            Text(
                text = stringResource(
                    R.string.connect_to_saved_network_header,
                    networkSsid
                ),
                modifier = Modifier.padding(
                    vertical = dimensionResource(id = R.dimen.default_vertical_padding_header_small)
                ),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.title
            )
            Spacer(modifier = Modifier.height(smallPadding))
            // The body also receives the SSID, and its line height comes from a dimension resource
            // converted to a text unit.
            Text(
                text = stringResource(
                    R.string.connect_to_saved_network_body,
                    networkSsid
                ),
                modifier = Modifier.padding(
                    vertical = dimensionResource(id = R.dimen.default_vertical_padding_body)
                ),
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body.copy(
                    lineHeight = textUnitResource(id = R.dimen.line_height_28)
                )
            )
            Spacer(modifier = Modifier.height(largePadding))
            // Horizontal padding is set to zero so the button width follows the column's padding.
            FilledButton(
                onClick = onConnectClick,
                horizontalPadding = 0.dp,
                content = {
                    Text(
                        text = stringResource(
                            R.string.connect
                        )
                    )
                }
            )
            Spacer(modifier = Modifier.height(smallPadding))
            // The label reuses the header string of the network choice screen.
            PuraTextButton(
                onClick = onChooseDifferentNetworkClick,
                horizontalPadding = 0.dp,
                content = {
                    Text(
                        text = stringResource(
                            R.string.connect_to_saved_network_choose_screen_header
                        )
                    )
                }
            )
        }
    }
}
