package unnamed

/**
 * The manual network screen as its layout sees it: the add button connects to the typed network.
 */
interface AddNetworkManuallyListener {
    fun onConnectClicked()
}
