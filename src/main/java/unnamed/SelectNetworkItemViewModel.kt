package unnamed

/**
 * One Wi-Fi network of the select-network list: the access point the diffuser found.
 */
class SelectNetworkItemViewModel(val accessPoint: WifiAccessPoint)
