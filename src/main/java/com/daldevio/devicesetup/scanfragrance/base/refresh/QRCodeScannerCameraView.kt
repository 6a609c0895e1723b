/*
 * Shows a live QR code scanner when the app already holds camera permission, and a prompt leading
 * to system settings when it does not. The permission status is read once into remembered state
 * and checked in two places: once to decide whether the scanner is drawn, and once to choose what
 * goes over it. When permission is granted, a square focus frame is drawn over the scanner. When
 * it is not, an icon, instructions and a settings button are shown instead. Each decoded value
 * goes straight to the caller through onNewQrCodeValue.
 */
package com.daldevio.devicesetup.scanfragrance.base.refresh

import android.Manifest
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.daldevio.base.utility.openAppSystemSettings
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R
import unnamed.QRCodeScannerView

/**
 * The opt-in is required because rememberPermissionState and PermissionStatus belong to the
 * experimental permissions API.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun QRCodeScannerCameraView(
    onNewQrCodeValue: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is read here during composition because the button's onClick runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // The remembered state keeps its status across recompositions, and a change to its status
    // recomposes this function.
    val cameraPermissionState = rememberPermissionState(
        Manifest.permission.CAMERA,
    )
    // The Box stacks its children, so the scanner lies underneath and the scrollable column is
    // drawn centred on top of it.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Any status other than Granted, including a denial that should show a rationale, draws no
        // scanner at all.
        when (cameraPermissionState.status) {
            is PermissionStatus.Granted -> QRCodeScannerView(onNewQrCodeValue)
            else -> {}
        }

        // The vertical scroll lets the permission prompt stay reachable when it is taller than the
        // available space.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.verticalScroll(rememberScrollState()),
        ) {
            // This repeats the check above, so the focus frame only appears over a running
            // scanner.
            if (cameraPermissionState.status is PermissionStatus.Granted) {
                // The vertical scroll leaves the height unbounded, so fillMaxSize fixes only the
                // width, at 43% of the available width, and aspectRatio then gives the same
                // height. For example, 400 dp of width gives a 172 dp square.
                Box(
                    modifier = Modifier
                        .fillMaxSize(0.43f)
                        .aspectRatio(1f)
                        .border(
                            BorderStroke(
                                dimensionResource(R.dimen.scan_fragrance_camera_focus_box_width),
                                colorResource(R.color.system_call_out),
                            ),
                            RoundedCornerShape(dimensionResource(R.dimen.corner_radius_normal)),
                        ),
                )
            } else {
                // This panel takes the full width, inset by the large horizontal padding, and
                // stacks its three items from the top.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = PuraTheme.globalDimens.padding40),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_camera_icon),
                        contentDescription = stringResource(R.string.cd_global_icon_suffix),
                        tint = PuraTheme.colors.onButton,
                        modifier = Modifier.size(PuraTheme.globalDimens.smallPlusIcon),
                    )
                    // The two padding calls stack, so the text is inset on all sides inside the
                    // panel's own padding.
                    Text(
                        text = stringResource(R.string.scan_fragrance_qr_code_permission_instructions_new),
                        style = PuraTheme.typography.body.copy(
                            color = PuraTheme.colors.onButton,
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                        textAlign = TextAlign.Center,
                    )
                    // The button opens the app's system settings page, where camera access can be
                    // changed. The transparent container and onButton colours let the scanner's
                    // background show through, and the disabled content colour is the same colour
                    // at 40% alpha.
                    OutlinedButton(
                        onClick = context::openAppSystemSettings,
                        size = ButtonSize.Medium(true),
                        border = BorderStroke(
                            ButtonDefaults.outlinedButtonBorder().width,
                            PuraTheme.colors.onButton,
                        ),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = Color.Transparent,
                            contentColor = PuraTheme.colors.onButton,
                            disabledContentColor = PuraTheme.colors.onButton.copy(alpha = 0.4f),
                        ),
                        contentPadding = PaddingValues(
                            vertical = PuraTheme.globalDimens.paddingSmall,
                            horizontal = PuraTheme.globalDimens.paddingNormal,
                        ),
                        content = { Text(text = stringResource(R.string.app_settings)) },
                    )
                }
            }
        }
    }
}
