package com.daldevio.homeonboarding.homesetup.selectnetwork.common

/**
 * The bottom sheets this screen can show; a null current type, as hideBottomSheet sets, means no
 * sheet.
 */
internal enum class SelectWiFiNetworkBottomSheetType {
    WIFI_SETUP_TIPS,
    READ_SUPPORT_ARTICLE
}
