/*
 * Handles a chosen Distance while the range is being adjusted: a new radius updates the selected
 * location, and the current radius clears the selection.
 */
package unnamed

class SelectionChangeFn(
    private val locationState: LocationState,
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : (Distance) -> Unit {
    override fun invoke(it: Distance) {
        // locationState must be AdjustRange, or this cast throws.
        val savedLocation = (locationState as LocationState.AdjustRange).selectedLocation

        // This compares identity, so an equal but separate Distance instance still counts as a
        // change.
        if (savedLocation.radius !== it) {
            onEvent(
                OnUpdateLocationRadius(
                    radius = it,
                    away = savedLocation,
                ),
            )
        } else {
            onEvent(ClearSelection)
        }
    }
}
