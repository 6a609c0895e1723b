/*
 * Wraps each LocationPrediction in PredictionSelected for onEvent, unlike PredictionClickAction,
 * which passes the bare prediction.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.LocationPrediction
import unnamed.PredictionSelected

internal class PredictionForwarder(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : (LocationPrediction) -> Unit {

    override fun invoke(prediction: LocationPrediction) {
        onEvent(PredictionSelected(prediction))
    }
}
