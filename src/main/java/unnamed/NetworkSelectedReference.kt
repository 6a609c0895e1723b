/*
 * Exposes receiver.onNetworkSelected as a (WifiAccessPoint) -> Unit function that forwards each
 * access point.
 */
package unnamed

class NetworkSelectedReference(private val receiver: SelectWifiNetworkViewModel) : (WifiAccessPoint) -> Unit {

    override fun invoke(p0: WifiAccessPoint) = invokeNetworkSelected(p0)

    fun invokeNetworkSelected(p0: WifiAccessPoint) = receiver.onNetworkSelected(p0)

}
