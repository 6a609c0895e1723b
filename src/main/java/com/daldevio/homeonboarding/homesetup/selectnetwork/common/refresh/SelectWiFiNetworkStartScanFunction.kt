/*
 * Wraps the view model's network-scan start as a no-argument function value, which calls the scan
 * with no arguments.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkViewModel

internal class SelectWiFiNetworkStartScanFunction(
    private val viewModel: SelectWiFiNetworkViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.startNetworkScan()
    }
}
