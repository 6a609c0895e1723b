/*
 * Wraps a failed location-details fetch, keeping the underlying error as its cause.
 */
package com.daldevio.datasources.location

class CannotFetchLocationDetailsException(
    throwable: Throwable
) : Exception(throwable) {
    override fun toString(): String {
        return "Error when fetching location details: $cause"
    }
}
