/*
 * Lists every state of the Wi-Fi network selection screen, each carrying only the access point
 * data that state needs.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import com.daldevio.homeonboarding.common.WifiAccessPoint

/**
 * Being sealed, a when over these states can be exhaustive without an else branch.
 */
sealed interface SelectWiFiNetworkUiState {
    data object Loading : SelectWiFiNetworkUiState
    data class PasswordInput(
        val selectedNetwork: WifiAccessPoint
    ) : SelectWiFiNetworkUiState
    /**
     * error defaults to null, so an empty list can be shown with or without a cause.
     */
    data class EmptyWifiList(val error: Throwable? = null) : SelectWiFiNetworkUiState
    data class WifiList(val wifiAccessPoints: List<WifiAccessPoint>) : SelectWiFiNetworkUiState
    /**
     * Unlike PasswordInput, this keeps the full list alongside the chosen access point.
     */
    data class WifiListWithSelectedWifi(
        val wifiAccessPoints: List<WifiAccessPoint>,
        val selectedNetwork: WifiAccessPoint
    ) : SelectWiFiNetworkUiState
    data class SavedNetwork(val wifiAccessPoint: WifiAccessPoint) : SelectWiFiNetworkUiState
}
