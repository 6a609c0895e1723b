/*
 * The commands a search session accepts: a free-text query, or a LocationPrediction whose details
 * are wanted.
 */
package com.daldevio.datasources.location

import com.daldevio.datasources.entity.LocationPrediction

sealed interface LocationSearchSessionCommand {

    data class Search(
        val query: String
    ): LocationSearchSessionCommand

    data class GetDetails(
        val prediction: LocationPrediction
    ): LocationSearchSessionCommand

}
