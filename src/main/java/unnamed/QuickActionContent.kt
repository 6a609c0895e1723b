/*
 * Picks the conflict sheet from the shared conflict type and wires its buttons. Accepting a
 * running or future conflict restarts the timer with replace set, using the duration from a
 * Conflict request state. Away mode runs the primary callback and then the secondary one. A null
 * or any other type shows nothing.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * Shows the bottom sheet that matches the current schedule conflict, if any.
 */
internal class QuickActionContent(
  private val onPrimary: () -> Unit,
  private val state: State<TimerRequestState>,
  private val viewModel: FragranceControlViewModel,
  private val onSecondary: () -> Unit,
  private val conflictType: MutableState<ScheduleConflictType?>,
) {
  @Composable
  operator fun invoke() {
    when (conflictType.value) {
      ScheduleConflictType.RUNNING_SCHEDULE_CONFLICT -> {
          // Remembered per state and view model, so recompositions reuse one callback. The state
          // is read when the button is clicked, not when the lambda is built.
          val onAccept = remember(state, viewModel) {
    { acceptRunningConflict(viewModel, state) }
}
          TimerRunningScheduleConflictBottomSheet(state.value, onPrimary, onAccept)
      }
      ScheduleConflictType.FUTURE_SCHEDULE_CONFLICT -> {
          val onAccept = remember(state, viewModel) {
    { acceptFutureConflict(viewModel, state) }
}
          TimerFutureScheduleConflictBottomSheet(state.value, onPrimary, onAccept)
      }
      ScheduleConflictType.AWAY_MODE_ACTIVE -> {
          val onBoth = remember(onPrimary, onSecondary) {
    { runBoth(onPrimary, onSecondary) }
}
          TimerAwayModeConflictSheet(onPrimary, onBoth)
      }
      else -> {
       }
    }
  }

  companion object {
    private fun acceptRunningConflict(viewModel: FragranceControlViewModel,
        state: State<TimerRequestState>) {
      val request = state.value
      // Only a Conflict state carries a duration, so any other state at click time makes accept do
      // nothing.
      if (request is TimerRequestState.Conflict) {
          viewModel.startTimer(request.duration, replace = true)
      }
    }

    private fun acceptFutureConflict(viewModel: FragranceControlViewModel,
        state: State<TimerRequestState>) {
      val request = state.value
      if (request is TimerRequestState.Conflict) {
          viewModel.startTimer(request.duration, replace = true)
      }
    }

    /**
     * Runs first to completion before second starts.
     */
    private fun runBoth(first: () -> Unit, second: () -> Unit) {
      first()
      second()
    }
  }
}
