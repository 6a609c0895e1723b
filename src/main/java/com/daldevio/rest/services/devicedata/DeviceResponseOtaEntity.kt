package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * The fields are var, so status and percent can change after construction.
 */
data class DeviceResponseOtaEntity(
    @RemoteField("status") var status: String? = null,
    @RemoteField("percent") var percent: Int? = null
)
