/*
 * Connection states of the home diffuser set-up. The objects carry no data; the classes carry the
 * listed or picked diffusers, or, for connecting and for a connection error, the target's BLE MAC
 * address and details. None are data classes, so two separate states with the same contents
 * compare unequal.
 */
package unnamed

sealed interface DeviceSetupConnectionState {
    object Scanning : DeviceSetupConnectionState
    class DeviceSelected(val selectedDevice: ScannedHomeDiffuser) : DeviceSetupConnectionState
    object Pending : DeviceSetupConnectionState
    class DiffusersLoaded(val diffusersList: List<ScannedHomeDiffuser>) : DeviceSetupConnectionState
    object Initial : DeviceSetupConnectionState
    /**
     * The target device's MAC address and details stay with the error, while errorCode and
     * throwable may be null.
     */
    class ConnectionError(
        private val reason: String,
        val errorCode: Int?,
        val deviceBleMacAddress: String,
        val diffuserDetail: DeviceDetails,
        val throwable: Throwable?
    ) : DeviceSetupConnectionState

    class DiffuserSelected(
        val diffuserModel: DiffuserModel,
        val diffusers: List<ScannedHomeDiffuser>
    ) : DeviceSetupConnectionState

    object Disconnected : DeviceSetupConnectionState
    class Connecting(
        val deviceBleMacAddress: String,
        val diffuserDetail: DeviceDetails
    ) : DeviceSetupConnectionState

    /**
     * The throwable is private, so receivers can only match the type.
     */
    class Failed(private val throwable: Throwable) : DeviceSetupConnectionState
}
