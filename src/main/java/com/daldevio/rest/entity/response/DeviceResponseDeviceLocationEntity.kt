package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Each field defaults to null; radius is a Float, while the coordinates are Doubles.
 */
data class DeviceResponseDeviceLocationEntity(
    @hba("radius") val radius: Float? = null,
    @hba("timezone") val timezone: String?  = null,
    @hba("longitude") val longitude: Double? = null,
    @hba("latitude") val latitude: Double? = null
)
