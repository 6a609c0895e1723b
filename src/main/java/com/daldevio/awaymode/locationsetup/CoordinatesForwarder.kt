/*
 * Wraps each Coordinates value it receives in CoordinatesSelected and hands it to onEvent, with no
 * filtering or deduplication.
 */
package com.daldevio.awaymode.locationsetup

import com.daldevio.datasources.entity.Coordinates
import unnamed.CoordinatesSelected

internal class CoordinatesForwarder(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : (Coordinates) -> Unit {

    override fun invoke(coordinates: Coordinates) {
        onEvent(CoordinatesSelected(coordinates))
    }
}
