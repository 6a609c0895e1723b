package com.daldevio.websocket.service

/**
 * The server closed the web socket with code 1001 (going away).
 */
class WebSocketClosingByPeerException(val code: Int, val reason: String) :
    Exception("Web socket closed by peer. Code: $code. Reason: $reason")
