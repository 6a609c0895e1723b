package com.daldevio.websocket.service

import com.daldevio.websocket.entity.WebSocketData
import kotlinx.coroutines.flow.Flow

/**
 * The device-state web socket of the signed-in user.
 */
interface WebSocketManager {
    /**
     * Opens the socket when collected and emits WebSocketOpenedConfirmation once it is open, then each
     * WebSocketRecord received. Cancelling the collection closes the socket.
     */
    fun observeRecords(): Flow<WebSocketData>

    /**
     * Closes the open socket and waits briefly for it to close.
     */
    fun disconnect()
}
