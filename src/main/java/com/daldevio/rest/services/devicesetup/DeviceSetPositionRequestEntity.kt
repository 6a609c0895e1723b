package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * position is a plain Int; this class checks no range.
 */
data class DeviceSetPositionRequestEntity(
    @field:JsonName("position")
    val position: Int,
)
