/*
 * A WebSocketData singleton with no payload, whose equality and toString come from data object.
 */
package com.daldevio.websocket.entity

public data object WebSocketOpenedConfirmation : WebSocketData()
