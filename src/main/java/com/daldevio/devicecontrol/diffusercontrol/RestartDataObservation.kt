/*
 * A no-argument function object that asks the view model to restart its data observation.
 */
package com.daldevio.devicecontrol.diffusercontrol

internal class RestartDataObservation(
    private val viewModel: FragranceControlViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.restartDataObservation()
    }
}
