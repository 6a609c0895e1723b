/*
 * Sends OpenLocationDetail for the selected location; locationState must be LocationSelected, or
 * the cast throws ClassCastException.
 */
package unnamed

class ItemDetailAction(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
    private val locationState: LocationState,
) : () -> Unit {
    override fun invoke() =
        onEvent(
            OpenLocationDetail(
                away = (locationState as LocationState.LocationSelected).selectedLocation,
            ),
        )
}
