package unnamed

import com.daldevio.bleapi.base.entities.BLEDeviceAddress

class DeviceConnector(
    private val deviceId: String,
    private val viewModel: CarBaseViewModel
) {
    /**
     * Returns null without connecting when deviceId is not a valid address.
     */
    suspend operator fun invoke() = BLEDeviceAddress.from(deviceId)?.let {
        viewModel.getCarDiffuserManager().connect(it)
    }
}
