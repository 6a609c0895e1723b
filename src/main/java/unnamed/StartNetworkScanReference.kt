/*
 * Wraps receiver.startNetworkScan as a no-argument function that invoke calls.
 */
package unnamed

class StartNetworkScanReference(private val receiver: SelectWifiNetworkViewModel) : () -> Unit {

    override fun invoke() = invokeStartScan()

    fun invokeStartScan() = receiver.startNetworkScan()

}
