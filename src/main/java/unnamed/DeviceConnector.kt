/*
 * Connects to the device at the given address through the view model's diffuser manager; if
 * BLEDeviceAddress.from yields null, invoke returns null and no connect happens.
 */
package unnamed

import com.daldevio.bleapi.base.entities.BLEDeviceAddress

class DeviceConnector(
    private val macAddress: String,
    private val viewModel: CarBaseViewModel
) {
    suspend operator fun invoke() =
        BLEDeviceAddress.from(macAddress)?.let { macAddress ->
            viewModel.carDiffuserManager.connect(macAddress)
        }
}
