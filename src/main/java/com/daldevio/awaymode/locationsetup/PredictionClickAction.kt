/*
 * Binds one LocationPrediction to a callback, so invoking it passes that prediction itself rather
 * than a wrapped event.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.LocationPrediction

internal class PredictionClickAction(
    private val onEvent: (LocationPrediction) -> Unit,
    private val prediction: LocationPrediction
) : () -> Unit {

    override fun invoke() {
        onEvent(prediction)
    }
}
