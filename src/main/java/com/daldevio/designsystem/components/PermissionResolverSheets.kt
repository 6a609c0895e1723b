/*
 * Composable sheets for Bluetooth, location and connectivity prompts. The two resolver wrappers
 * build their text and colors from resources and hand them to PermissionResolverSheet or
 * PermissionResolverPostDenialRationale, and they render nothing when isEnabled is false.
 * NoInternetConnectionSheet and the full BluetoothTurnedOffSheet each hold their own modal sheet
 * state. That state starts hidden, the sheet animates in 150 ms after the first composition, and a
 * close request hides it and then calls onDismiss. The short BluetoothTurnedOffSheet overload
 * fills in the title and body from resources and forwards to the full overload.
 */
package com.daldevio.designsystem.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.entities.PermissionType
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.toBoldedString

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.daldevio.base.R

/**
 * The message and secondary button text default to resource strings, so callers can replace either
 * one. Whatever message is used goes through toBoldedString before display.
 */
@Composable
fun BluetoothPermissionResolverWithBottomSheet(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    onDismiss: () -> Unit = {},
    isEnabled: Boolean = true,
    message: String = stringResource(R.string.sheet_permission_bluetooth_denied_message_android_12),
    secondaryButtonText: String = stringResource(R.string.leave_diffuser_setup_text),
) {

    // The header is always the fixed Android 12 Bluetooth title, and the top part gets an empty
    // image slot.
    val permissionSheetData = PermissionSheetData(
        header = stringResource(R.string.sheet_permission_bluetooth_denied_title_android_12),
        body = message.toBoldedString(),
        secondaryButtonText = secondaryButtonText,
        topPartBackground = colorResource(id = R.color.permissions_sheet_background_dark),
        dragIndicatorColor = colorResource(id = R.color.sheet_drag_indicator_color_light),
        topPartImageComponent = { },
    )

    // Leaving the flow here calls only onDismiss, not onPermissionsDenied. The location wrapper
    // below calls both.
    if (isEnabled) PermissionResolverSheet(
        permissionType = PermissionType.BLUETOOTH,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        onLeaveCurrentFlow = { onDismiss() },
        permissionsInfoSheetData = permissionSheetData,
    )
}

/**
 * Overload resolution picks this version when only the callbacks and an optional secondary text
 * are given. It supplies the fixed enable-Bluetooth title and message.
 */
@Composable
fun BluetoothTurnedOffSheet(
    onEnableBluetoothClick: () -> Unit,
    onDismiss: () -> Unit,
    secondaryButtonText: String = stringResource(R.string.leave_diffuser_setup_text)
) {
    BluetoothTurnedOffSheet(
        title = stringResource(R.string.sheet_enable_bluetooth_title),
        body = stringResource(R.string.sheet_enable_bluetooth_message),
        secondaryButtonText = secondaryButtonText,
        onEnableBluetoothClick = onEnableBluetoothClick,
        onDismiss = onDismiss
    )
}


/**
 * Renders the short Bluetooth sheet with no-op callbacks inside PuraTheme.
 */
@Composable
@Preview(showBackground = true)
fun BluetoothTurnedOffSheetPreview() {

    val content: @Composable () -> Unit = {
        BluetoothTurnedOffSheet(
            onEnableBluetoothClick = {},
            onDismiss = {},
        )
    }

    PuraTheme(
        content = content
    )
}

/**
 * Location counterpart that uses the post-denial rationale flow with a dialog rather than a sheet
 * data object.
 */
@Composable
fun LocationPermissionResolverWithNewFlow(
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    onDismiss: () -> Unit = {},
    isEnabled: Boolean = true,
) {
    val data = PermissionDialogData(
        title = stringResource(R.string.permission_location_disabled_title),
        body = stringResource(id = R.string.permission_location_disabled_message_ble_scan),
    )

    // Leaving the flow first reports denial and then dismisses, in that order.
    if (isEnabled) PermissionResolverPostDenialRationale(
        type = PermissionType.LOCATION,
        onPermissionsGranted = onPermissionsGranted,
        onPermissionsDenied = onPermissionsDenied,
        disabledDialogData = data,
        onLeaveCurrentFlow = {
            onPermissionsDenied()
            onDismiss()
        },
    )
}

/**
 * The primary button always reads the global okay string and runs onConfirmationClicked. The
 * secondary button is rebuilt from the text and action of cancelButtonDetails.
 */
@Composable
fun NoInternetConnectionSheet(
    title: String,
    body: String,
    @DrawableRes iconRes: Int,
    onDismiss: () -> Unit,
    onConfirmationClicked: () -> Unit,
    cancelButtonDetails: ButtonDetails,
) {
    // Starting Hidden lets the launched effect animate the sheet in. skipHalfExpanded makes show
    // go straight to full expansion.
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    val scope = rememberCoroutineScope()

    val hideBottomSheet: () -> Unit = {
        scope.launch { bottomSheetState.hide() }
    }

    val showBottomSheet: () -> Unit = {
        scope.launch {
            // The sheet waits 150 ms before it starts showing.
            delay(150)
            bottomSheetState.show()
        }
    }

    // The Unit key makes this run once each time the composable enters composition.
    // showBottomSheet launches into the remembered scope, so the effect returns immediately.
    LaunchedEffect(Unit) {
        showBottomSheet()
    }

    // The layout wraps no screen content, only the sheet. Because gestures are disabled the sheet
    // cannot be dragged away, so it closes through the buttons or the close request.
    // hideBottomSheet only launches the hide, so onDismiss runs while the animation may still be
    // in progress.
    ModalBottomSheetLayout(
        sheetContent = {
            PermissionDisabledSheetTemplate(
                header = title,
                body = body.toBoldedString(),
                backgroundColor = colorResource(R.color.permissions_ble_turned_off_sheet_background),
                primaryButtonDetails = ButtonDetails(
                    text = stringResource(R.string.global_okay),
                    action = onConfirmationClicked,
                ),
                secondaryButtonDetails = ButtonDetails(text = cancelButtonDetails.text, action = cancelButtonDetails.action),
                topPartImageComponent = {
                    Column(
                        modifier = Modifier
                            .fillMaxHeight(.2f)
                            .padding(
                                vertical = PuraTheme.globalDimens.paddingSmall
                            ),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally

                    ) {
                        // The icon fills the width inside a column capped at 20% of the available
                        // height, and it is aligned to the bottom center.
                        Image(
                            painter = painterResource(id = iconRes),
                            contentDescription = stringResource(id = R.string.cd_global_icon_suffix),
                            alignment = Alignment.BottomCenter,
                            contentScale = ContentScale.FillWidth,
                        )
                    }
                }
            )
        },
        sheetState = bottomSheetState,
        onCloseRequest = {
            hideBottomSheet()
            onDismiss()
        },
        sheetGesturesEnabled = false,
        isCancelable = true,
    ) { }
}

/**
 * The primary button uses the enable-Bluetooth label. The secondary button calls onDismiss
 * directly, while a close request also launches a hide first.
 */
@Composable
fun BluetoothTurnedOffSheet(
    title: String,
    body: String,
    secondaryButtonText: String,
    onEnableBluetoothClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Same setup as the connectivity sheet: hidden at first, with no half-expanded stop.
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )

    val scope = rememberCoroutineScope()

    val hideBottomSheet: () -> Unit = {
        scope.launch { bottomSheetState.hide() }
    }

    val showBottomSheet: () -> Unit = {
        scope.launch {
            // The 150 ms delay matches the connectivity sheet, so both sheets appear with the same
            // timing.
            delay(150)
            bottomSheetState.show()
        }
    }

    // Runs once per entry into composition and triggers the delayed show.
    LaunchedEffect(Unit) {
        showBottomSheet()
    }
    ModalBottomSheetLayout(
        sheetContent = {
            PermissionDisabledSheetTemplate(
                header = title,
                body = body.toBoldedString(),
                backgroundColor = colorResource(R.color.permissions_ble_turned_off_sheet_background),
                primaryButtonDetails = ButtonDetails(text = stringResource(R.string.device_setup_enable_bluetooth), action = onEnableBluetoothClick),
                secondaryButtonDetails = ButtonDetails(secondaryButtonText, onDismiss),
                topPartImageComponent = { }
            )
        },
        sheetState = bottomSheetState,
        onCloseRequest = {
            hideBottomSheet()
            onDismiss()
        },
        sheetGesturesEnabled = false,
        isCancelable = true,
    ) { }

}
