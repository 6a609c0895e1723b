/*
 * Decides whether a failed web socket flow should be retried, from the error type and the attempt
 * count. Before answering, it publishes RECONNECTING, TIMED_OUT or FAILED to the repository's
 * connection state flow.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.d
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.websocket.entity.WebSocketData
import com.daldevio.websocket.service.WebSocketClosingByPeerException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

@Suppress("WARNINGS")
class DeviceStateRetryPolicy(
    private val repository: DeviceStateRepositoryImpl
) {
    /**
     * Publishes the resulting connection state and returns whether the web socket flow should be retried.
     */
    suspend operator fun invoke(
        collector: FlowCollector<WebSocketData>,
        e: Throwable,
        attempt: Long
    ): Boolean {
        Timber.d(repository, "Web Socket connections issue. Retry attempt: $attempt. Cause: ${e.message}")
        // A socket closed by the peer retries only while attempt is below 3. For example, attempt
        // 2 reconnects, while attempt 3 emits TIMED_OUT and stops.
        return if (e is WebSocketClosingByPeerException) {
            if (attempt >= 3) {
                repository.connectionStateFlow.emit(DeviceStateObserverConnectionStatus.TIMED_OUT)
                false
            } else {
                Timber.d(repository, "Web Socket connection timed out. Reconnecting...")
                repository.connectionStateFlow.emit(DeviceStateObserverConnectionStatus.RECONNECTING)
                // Waits half a second before retrying after a peer close; other errors retry at
                // once.
                delay(500)
                true
            }
        } else {
            // Any other error retries while attempt is below 5, so attempt 4 reconnects and
            // attempt 5 emits FAILED and gives up.
            if (attempt < 5) {
                repository.connectionStateFlow.emit(DeviceStateObserverConnectionStatus.RECONNECTING)
                true
            } else {
                repository.connectionStateFlow.emit(DeviceStateObserverConnectionStatus.FAILED)
                false
            }
        }
    }
}
