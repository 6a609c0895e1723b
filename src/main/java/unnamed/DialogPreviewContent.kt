/*
 * Previews OverMidnightScheduleWarning with conflictingScheduleName set to true and no-op
 * callbacks.
 */
package unnamed

import androidx.compose.runtime.Composable

internal val DialogPreviewContent: @Composable () -> Unit = {
  OverMidnightScheduleWarning(conflictingScheduleName = true, onConfirm = {}, onCancel = {})
}
