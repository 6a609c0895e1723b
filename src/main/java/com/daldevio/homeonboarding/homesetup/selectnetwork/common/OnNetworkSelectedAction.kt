/*
 * Function object that passes each selected access point to the view model's onNetworkSelected, so
 * it can serve as a plain (WifiAccessPoint) -> Unit callback.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import com.daldevio.homeonboarding.common.WifiAccessPoint

internal class OnNetworkSelectedAction(
    private val viewModel: SelectWiFiNetworkViewModel
) : (WifiAccessPoint) -> Unit {
    override fun invoke(network: WifiAccessPoint) {
        viewModel.onNetworkSelected(network)
    }
}
