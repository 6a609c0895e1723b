package unnamed

sealed interface ConnectionState3 {
    object Scanning : ConnectionState3
    class DeviceSelected(val selectedDevice: ScannedHomeDiffuser) : ConnectionState3
    object Pending : ConnectionState3
    class DiffusersLoaded(val diffusersList: List<ScannedHomeDiffuser>) : ConnectionState3
    object Initial : ConnectionState3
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
    ) : ConnectionState3

    class DiffuserSelected2(
        val diffuserModel: DiffuserModel,
        val diffusers: List<ScannedHomeDiffuser>
    ) : ConnectionState3

    object Disconnected : ConnectionState3
    class Connecting(
        val deviceBleMacAddress: String,
        val diffuserDetail: DeviceDetails
    ) : ConnectionState3

    class Failed(private val throwable: Throwable) : ConnectionState3
}
