/*
 * Resets the view model's timer request state only when the value read from the held state is
 * Loading; any other state is left untouched.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.State

internal class ResetTimerRequestEffect(
    private val viewModel: FragranceControlViewModel,
    private val timerRequestState: State<TimerRequestState>,
) {
    operator fun invoke() {
        if (timerRequestState.readTimerState() is TimerRequestState.Loading) {
            viewModel.resetTimerRequestState()
        }
    }
}
