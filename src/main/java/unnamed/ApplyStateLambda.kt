/*
 * Records the conflict type in the shared state before showing the sheet, so the state already
 * holds that type when show() runs.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Stores the conflict type and shows the sheet.
 */
internal class ApplyStateLambda(
  private val type: ScheduleConflictType,
  private val hideable: Hideable,
  private val conflictState: MutableState<ScheduleConflictType?>,
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    conflictState.value = type
    hideable.show()
  }
}
