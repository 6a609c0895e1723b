/*
 * Defines composable content blocks for bottom-sheet slots and a design-time preview of
 * BluetoothTurnedOffSheet. The preview is wrapped in PreviewsTheme so that lookups such as
 * PuraTheme.globalDimens resolve. Each image block is a centred Column whose height is a fraction
 * of the space the sheet offers, with theme padding above and below.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R.drawable as DrawableIds
import com.daldevio.base.R.string as StringIds

/**
 * Composables that draw nothing, for sheet slots that should stay blank.
 */
private val emptySheetContent: @Composable () -> Unit = {}
private val emptyStateSheetContent: @Composable () -> Unit = {}

/**
 * fillMaxHeight(0.3f) takes 30% of the incoming maximum height, so an 800dp constraint yields a
 * 240dp column before vertical padding.
 */
private val nearbyDevicesPermissionContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxHeight(0.3f)
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // FillWidth scales the drawable to the column's width, and BottomCenter anchors it to the
        // bottom edge when the scaled height differs from the bounds.
        Image(
            painter = painterResource(DrawableIds.ic_nearby_devices_permission_menu),
            contentDescription = stringResource(StringIds.cd_nearby_devices_settings_image),
            alignment = Alignment.BottomCenter,
            contentScale = ContentScale.FillWidth,
        )
    }
}

/**
 * Same layout as the nearby-devices block but capped at 20% height (160dp of 800dp), and it loads
 * the logo as an ImageVector rather than a painter.
 */
private val bluetoothLogoContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxHeight(0.2f)
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            imageVector = ImageVector.vectorResource(DrawableIds.ic_bluetooth_logo_blue),
            contentDescription = stringResource(StringIds.cd_bluetooth_logo_image),
            alignment = Alignment.BottomCenter,
            contentScale = ContentScale.FillWidth,
        )
    }
}

/**
 * The callbacks are empty lambdas, so tapping a button in the preview does nothing.
 */
@PreviewHeightXL
@PreviewWidthM
@Composable
fun BluetoothTurnedOffSheetPreview() = PreviewsTheme {
    BluetoothTurnedOffSheet(
        onOpenSettingsClick = {},
        onDismissClick = {},
    )
}
