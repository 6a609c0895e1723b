/*
 * Immutable state for one options item: enabled and checked flags plus its click handler.
 */
package unnamed

internal data class OptionsItemState(
  val isEnabled: Boolean,
  val isChecked: Boolean,
  val onItemClick: () -> Unit,
)
