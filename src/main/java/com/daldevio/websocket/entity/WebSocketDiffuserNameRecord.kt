package com.daldevio.websocket.entity

import unnamed.JsonName

/**
 * Unlike its sibling entities, both fields are non-null with no default and must be supplied.
 */
data class WebSocketDiffuserNameRecord(
    @JsonName("name") val name: String,
    @JsonName("type") val type: String
)
