/*
 * Wraps a failed location-predictions fetch, keeping the underlying error as its cause.
 */
package com.daldevio.datasources.location

class CannotFetchLocationPredictionsException(
    throwable: Throwable
) : Exception(throwable) {
    override fun toString(): String {
        return "Error when fetching location predictions: $cause"
    }
}
