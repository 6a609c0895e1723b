/*
 * Signals that a search was tried after its location session had closed.
 */
package com.daldevio.datasources.location

class LocationSearchSessionClosedException : Exception(
    "Location session has been closed. Open a new session to continue search"
)
