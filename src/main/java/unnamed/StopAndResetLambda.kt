package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Hides the sheet and clears the pending conflict.
 */
internal class StopAndResetLambda(
  private val hideable: Hideable,
  private val conflictState: MutableState<ScheduleConflictType?>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // Hides first; clearing the conflict afterwards lets the bay content draw again.
    hideable.hide()
    conflictState.value = null
  }
}
