/*
 * Wraps each Distance in RadiusChanged and sends it to onEvent with no comparison.
 */
package unnamed

class ValueChangeFn(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit,
) : (Distance) -> Unit {
    override fun invoke(it: Distance) {
        onEvent(RadiusChanged(it))
    }
}
