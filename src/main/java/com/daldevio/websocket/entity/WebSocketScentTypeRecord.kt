package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * Both fields must be passed to the constructor; their content is not checked here.
 */
data class WebSocketScentTypeRecord(
    @rdf("name") val name: String,
    @rdf("iconUrl") val iconUrl: String
)
