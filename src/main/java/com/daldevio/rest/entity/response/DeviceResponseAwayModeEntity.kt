package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Both flags default to null, so absent stays separate from false.
 */
data class DeviceResponseAwayModeEntity(
    @field:hba("enabled")
    val enabled: Boolean? = null,
    @field:hba("away")
    val isAway: Boolean? = null
)
