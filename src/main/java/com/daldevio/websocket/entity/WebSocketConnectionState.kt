/*
 * These are the lifecycle states of a socket connection, with failure kept apart from closing and
 * closed.
 */
package com.daldevio.websocket.entity

enum class WebSocketConnectionState {
    OPEN, CLOSING, CLOSED, FAILURE
}
