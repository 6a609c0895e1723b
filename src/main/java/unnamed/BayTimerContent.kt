/*
 * Draws the bay content only while no schedule conflict is recorded, and passes it a remembered
 * callback that starts a timer on the view model for the chosen duration.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.daldevio.base.entities.DiffuserBayType

/**
 * Shows the bay content while no schedule conflict is pending.
 */
internal class BayTimerContent(
  private val navigator: NavigatorState,
  private val bayType: DiffuserBayType,
  private val diffuser: HomeDiffuser,
  private val viewModel: FragranceControlViewModel,
  private val onAction: () -> Unit,
  private val conflictType: MutableState<ScheduleConflictType?>,
  private val timerState: State<TimerRequestState>,
  private val powerState: State<*>,
) {
  @Composable
  operator fun invoke() {
    // Reading the conflict state here hides the content whenever a type is set, and makes this
    // composable recompose when the state is cleared.
    if (conflictType.value != null) return
    // Keyed on the view model, so recompositions reuse one lambda until the view model changes.
    val onSelect = remember(viewModel) {
    { duration: Long -> onTimerSelected(viewModel, duration) }
}
    // powerState must hold a Boolean here, or the cast throws.
    BayContent(navigator, bayType, diffuser, timerState.value, powerState.value as Boolean, onSelect, onAction)
  }

  companion object {
    private fun onTimerSelected(viewModel: FragranceControlViewModel, duration: Long) {
      viewModel.startTimer(duration)
    }
  }
}
