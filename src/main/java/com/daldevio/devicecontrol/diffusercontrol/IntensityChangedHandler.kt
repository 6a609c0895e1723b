/*
 * A no-argument function object that tells the view model the fragrance intensity has changed.
 */
package com.daldevio.devicecontrol.diffusercontrol

internal class IntensityChangedHandler(
    private val viewModel: FragranceControlViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onFragranceIntensityChanged()
    }
}
