package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * radius, longitude and latitude are nullable; only awayMode must be given.
 */
data class AwayModeRequestEntity(
    @field:JsonName("awayMode")
    val awayMode: Boolean,
    @field:JsonName("radius")
    val radius: Float?,
    @field:JsonName("longitude")
    val longitude: Double?,
    @field:JsonName("latitude")
    val latitude: Double?
)
