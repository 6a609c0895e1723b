/*
 * Button state flags plus a click handler that takes a Boolean.
 */
package unnamed

data class StartStopButtonData(
    val isActive: Boolean,
    val isEnabled: Boolean,
    val isChangeInProgress: Boolean,
    val onClick: (Boolean) -> Unit
)
