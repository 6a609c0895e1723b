/*
 * Lists the two kinds of content the connecting-to-wifi sheet can show.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.sheets

enum class ConnectingToWifiSheetType {
    EXIT_SETUP,
    ERROR
}
