/*
 * Wraps the view model as a no-argument function whose every invocation calls
 * restartDataObservation on it.
 */
package com.daldevio.devicecontrol.immersive

import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel

internal class RestartDataObservationReference(
    private val viewModel: FragranceControlViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.restartDataObservation()
    }
}
