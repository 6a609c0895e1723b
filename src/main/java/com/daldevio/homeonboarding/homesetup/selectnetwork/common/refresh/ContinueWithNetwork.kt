/*
 * Hands the chosen access point and the remember-network flag, unchanged and in that order, to the
 * supplied continue callback.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import com.daldevio.homeonboarding.common.WifiAccessPoint

fun continueWithNetwork(
    onContinueClick: (WifiAccessPoint, Boolean) -> Unit,
    wifiAccessPoint: WifiAccessPoint,
    rememberNetwork: Boolean
) {
    onContinueClick(wifiAccessPoint, rememberNetwork)
}
