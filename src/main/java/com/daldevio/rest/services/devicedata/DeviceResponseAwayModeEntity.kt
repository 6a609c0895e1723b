package com.daldevio.rest.services.devicedata

import unnamed.rdf

/**
 * Both flags default to null, which callers must tell apart from false.
 */
data class DeviceResponseAwayModeEntity(
        @field:rdf("enabled")
        val enabled: Boolean? = null,

        @field:rdf("away")
        val isAway: Boolean? = null
)
