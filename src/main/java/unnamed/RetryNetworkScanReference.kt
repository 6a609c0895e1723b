/*
 * Wraps receiver.startNetworkScan as a no-argument function that invoke calls.
 */
package unnamed

class RetryNetworkScanReference(private val receiver: SelectWifiNetworkViewModel) : () -> Unit {

    override fun invoke() = invokeRetryScan()

    fun invokeRetryScan() = receiver.startNetworkScan()

}
