/*
 * Names six distinct bottom sheet kinds for diffuser settings, one constant each.
 */
package com.daldevio.devicesetup.diffusersettings

enum class DiffuserSettingsBottomSheetType {
    AMBIENT_MODE,
    OFFLINE_TROUBLESHOOT,
    WIFI_NETWORK_INFO,
    WIFI_NETWORK_INFO_GENERAL_TROUBLESHOOT,
    WIFI_NETWORK_INFO_OFFLINE_TROUBLESHOOT,
    FORGET_DIFFUSER,
}
