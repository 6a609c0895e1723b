/*
 * The kinds of bottom sheet the network-selection screen can show; the open one is stored as the
 * current sheet type.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

enum class SelectWiFiNetworkBottomSheetTypeRefresh {
    WIFI_SETUP_TIPS,
    NO_WIFI_NETWORKS_FOUND,
    WIFI_GHZ_INFO,
    ENTER_PASSWORD,
    SAVED_NETWORK,
    ENTER_WIFI_MANUALLY,
    EXIT_WIFI_SETUP,
    GENERIC_ERROR
}
