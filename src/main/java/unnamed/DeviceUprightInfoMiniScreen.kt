/*
 * Mini variant of the upright-info screen that supplies the mini drawable and description and
 * forwards the close callback unchanged.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
fun DeviceUprightInfoMiniScreen(closeDeviceUprightInfoScreen: () -> Unit) {
    DeviceUprightInfoScreen(
        closeDeviceUprightInfoScreen = closeDeviceUprightInfoScreen,
        imageResId = R.drawable.ic_diffuser_back_mini,
        descriptionResId = R.string.device_upright_info_description_mini,
    )
}
