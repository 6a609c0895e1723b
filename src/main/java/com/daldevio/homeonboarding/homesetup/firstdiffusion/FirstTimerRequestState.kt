/*
 * Four states for a first-timer request, kept in a sealed interface so a `when` over them can be
 * exhaustive.
 */
package com.daldevio.homeonboarding.homesetup.firstdiffusion

import androidx.compose.runtime.Stable

sealed interface FirstTimerRequestState {

    @Stable
    data object Idle : FirstTimerRequestState

    @Stable
    data object Loading : FirstTimerRequestState

    @Stable
    data object Conflict: FirstTimerRequestState

    @Stable
    data object Started: FirstTimerRequestState

}
