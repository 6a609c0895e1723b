/*
 * Shows a coloured banner that reports network state. Nothing is drawn for the hidden state, an
 * offline banner is drawn for the offline state, and a back-online banner is drawn for any other
 * state. The background colour, icon and message are chosen first, then laid out centred in one
 * full-width row with white body text.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun NetworkConnectivityStatusBar(
    networkConnectivityStatusBarState: NetworkConnectivityStatusBarState,
    modifier: Modifier = Modifier
) {
    // Display only if state is not HIDE_STATUS
    if (networkConnectivityStatusBarState != NetworkConnectivityStatusBarState.HIDE_STATUS) {
        // These are declared as var with the online look as the default; every state that reaches
        // this point and is not the offline one keeps these values.
        var backgroundColor =
            colorResource(id = R.color.network_connection_status_bar_online_bg)
        var icon: ImageVector = ImageVector.vectorResource(R.drawable.ic_connectivity_available)
        var statusText: String = stringResource(R.string.back_online)
        // The offline state replaces all three values together, so the colour, icon and message
        // always match each other.
        if (networkConnectivityStatusBarState == NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS) {
            backgroundColor =
                colorResource(id = R.color.network_connection_status_bar_offline_bg)
            icon = ImageVector.vectorResource(R.drawable.ic_connectivity_unavailable)
            statusText = stringResource(R.string.no_internet_connection)
        }

        // The caller's modifier is chained last through then, so it acts inside the background and
        // padding; for example, extra padding passed in widens the coloured area around the
        // content rather than adding space outside it.
        Row(

            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(color = backgroundColor)
                .padding(
                    vertical = PuraTheme.globalDimens.paddingNormal
                )
                .then(modifier),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                imageVector = icon,
                contentDescription = "",
                modifier = Modifier.padding(
                    end = PuraTheme.globalDimens.paddingSmall
                ),
                contentScale = ContentScale.FillBounds
            )
            // The text colour is fixed to white on both backgrounds, overriding whatever colour
            // the theme's body style carries.
            Text(
                style = PuraTheme.typography.body.copy(
                    color = colorResource(R.color.white)
                ),
                text = statusText
            )
        }
    }
}




@Preview()
@Composable
private fun NetworkConnectivityStatusBarPreview() {
    PuraTheme {
    }
}
