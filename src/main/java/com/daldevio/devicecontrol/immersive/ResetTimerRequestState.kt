/*
 * Asks the view model to reset the timer request state, but only when the observed state's current
 * value is Loading; other values do nothing.
 */
package com.daldevio.devicecontrol.immersive

import androidx.compose.runtime.State
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState

internal suspend inline fun resetTimerRequestState(
    viewModel: FragranceControlViewModel,
    timerRequestState: State<TimerRequestState>,
) {
    if (timerRequestState.value is TimerRequestState.Loading) {
        viewModel.resetTimerRequestState()
    }
}
