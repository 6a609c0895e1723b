package unnamed

/**
 * What the device position screen's layout calls (presenter).
 */
interface DevicePositionContract {
    fun navigateToGetReady()
}
