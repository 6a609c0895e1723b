package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * Every field is nullable with a null default, so any subset may be given.
 */
data class WebSocketAwayMode(
    @rdf("away")
    val away: Boolean? = null,

    @rdf("enabled")
    val enabled: Boolean? = null,

    @rdf("latestAwayEvent")
    val latestAwayEvent: String? = null,
)
