package unnamed

/**
 * Clicks of the select-network screen (layout select_network_ble_fragment and its network list).
 */
interface DeviceInfoPresenter {
    fun onItemClicked(selectNetworkItemViewModel: SelectNetworkItemViewModel)
    fun onAddNetworkManuallyClicked()
    fun onDeviceInfoClicked()
}
