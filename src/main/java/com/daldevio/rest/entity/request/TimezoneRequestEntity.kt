package com.daldevio.rest.entity.request

import unnamed.JsonFieldName

/**
 * Holds only the timezone string, under the same "timezone" key as SetupDeviceRequestEntity.
 */
data class TimezoneRequestEntity(
    @field:JsonFieldName("timezone")
    val timezone: String
)
