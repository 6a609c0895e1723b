package com.daldevio.websocket.entity

import unnamed.rdf

/**
 * Each list may be empty, and nothing here requires a note in any tier.
 */
data class WebSocketScentNotesRecord(
    @rdf("top") val top: List<String>,
    @rdf("middle") val middle: List<String>,
    @rdf("bottom") val bottom: List<String>,
)
