package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * All fields are nullable and default to null, so a missing coordinate or timezone stays null.
 */
data class DeviceResponseDeviceLocationEntity(
    @RemoteField("radius") val radius: Float? = null,
    @RemoteField("timezone") val timezone: String? = null,
    @RemoteField("longitude") val longitude: Double? = null,
    @RemoteField("latitude") val latitude: Double? = null
)
