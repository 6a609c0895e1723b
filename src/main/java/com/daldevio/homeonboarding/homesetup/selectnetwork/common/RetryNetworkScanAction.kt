/*
 * Function object that starts a new network scan through the view model each time it is invoked.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

internal class RetryNetworkScanAction(
    private val viewModel: SelectWiFiNetworkViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.startNetworkScan()
    }
}
