package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * Every field defaults to null, so a missing key stays absent rather than zero.
 */
data class DeviceResponseDefaultsEntity(
    @RemoteField("nightlight") val nightlight: DeviceResponseNightlightEntity? = null,
    @RemoteField("bay") val bay: Int? = null,
    @RemoteField("bay1Intensity") val bay1Intensity: Int? = null,
    @RemoteField("bay2Intensity") val bay2Intensity: Int? = null
)
