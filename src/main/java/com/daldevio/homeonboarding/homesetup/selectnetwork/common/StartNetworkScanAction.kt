/*
 * Function object that calls the view model's startNetworkScan on each call, the same body as
 * RetryNetworkScanAction.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

internal class StartNetworkScanAction(
    private val viewModel: SelectWiFiNetworkViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.startNetworkScan()
    }
}
