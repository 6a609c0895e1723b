/*
 * Records a connection status by assigning it to the repository's currentConnectionState property,
 * with nothing emitted here.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus

@Suppress("WARNINGS")
class LocalConnectionStatusUpdater(private val repository: DeviceStateRepositoryImpl) {
    suspend operator fun invoke(status: DeviceStateObserverConnectionStatus) {
        repository.currentConnectionState = status
    }
}
