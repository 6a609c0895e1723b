/*
 * Sealed root for socket payloads, so its subclasses must share its package and module.
 */
package com.daldevio.websocket.entity

sealed class WebSocketData
