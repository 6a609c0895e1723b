/*
 * Commands go in through runCommand, and results come back as a Flow of events.
 */
package com.daldevio.datasources.location

import kotlinx.coroutines.flow.Flow

interface LocationSearchSession {

    val isClosed: Boolean

    val sessionEvents: Flow<LocationSearchSessionEvent>

    fun runCommand(command: LocationSearchSessionCommand)

}
