/*
 * Calls jze.a only when the schedule is active and the state visible; otherwise does nothing.
 */
package unnamed

import androidx.compose.foundation.f

suspend fun animateScrollIfLoaded(scrollState: f, value: Float, state: ScheduleSetupUiState.ContentWithLoading) {
    if (state.schedule.settings.isActive && state.isVisible) {
        jze.a(scrollState, value, a97(300, 150, bf6.e()))
    }
}
