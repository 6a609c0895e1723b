package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * Each nightlight setting defaults to null when its key is missing.
 */
data class DeviceResponseNightlightEntity(
    @RemoteField("color") val color: String? = null,
    @RemoteField("active") val active: Boolean? = null,
    @RemoteField("brightness") val brightness: Int? = null
)
