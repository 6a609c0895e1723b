/*
 * Binds one LocationPrediction to a click callback so it can be passed on as a plain () -> Unit.
 */
package unnamed

import com.daldevio.datasources.entity.LocationPrediction

class LocationClickAction(
    private val onClick: (LocationPrediction) -> Unit,
    private val prediction: LocationPrediction
) : () -> Unit {
    override fun invoke() {
        onClick(prediction)
    }
}
