/*
 * Serves as the sink for the web socket data flow. It turns the open confirmation into CONNECTED
 * on the repository's connection flow, passes each record to the repository, and ignores any other
 * data.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.websocket.entity.WebSocketData
import com.daldevio.websocket.entity.WebSocketOpenedConfirmation
import com.daldevio.websocket.entity.WebSocketRecord
import kotlinx.coroutines.flow.FlowCollector

@Suppress("WARNINGS")
class WebSocketDataCollector(
    private val repository: DeviceStateRepositoryImpl
): FlowCollector<WebSocketData> {

    override suspend fun emit(value: WebSocketData) {
        when (value) {
            // Matched by equality rather than a type check, so this branch is taken for that
            // single value.
            WebSocketOpenedConfirmation -> {
                repository.connectionStateFlow.emit(DeviceStateObserverConnectionStatus.CONNECTED)
            }

            is WebSocketRecord -> {
                repository.handleWebSocketRecord(value)
            }

            else -> {}
        }
    }
}
