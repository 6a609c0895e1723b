/*
 * A no-argument function object that asks the view model to start its data observation.
 */
package com.daldevio.devicecontrol.diffusercontrol

internal class StartDataObservation(
    private val viewModel: FragranceControlViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.startDataObservation()
    }
}
