package com.daldevio.websocket.entity

import unnamed.JsonFieldName

/**
 * Every field may be null, so partial payloads still map.
 */
data class WebSocketNightlight(
    @field:JsonFieldName("active")
    val active: Boolean? = null,
    @field:JsonFieldName("brightness")
    val brightness: Int? = null,
    @field:JsonFieldName("color")
    val color: String? = null,
)
