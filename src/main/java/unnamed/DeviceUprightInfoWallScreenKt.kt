/*
 * Shows the device-upright info screen with the v4 diffuser background and description, forwarding
 * the close callback unchanged.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
fun DeviceUprightInfoWallScreen(closeDeviceUprightInfoScreen: () -> Unit) = DeviceUprightInfoScreen(
    closeDeviceUprightInfoScreen = closeDeviceUprightInfoScreen,
    backgroundImage = DrawableIds2.ic_diffuser_back_v4,
    descriptionText = R.string.device_upright_info_description_v4
)
