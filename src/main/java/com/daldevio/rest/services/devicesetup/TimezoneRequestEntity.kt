package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * timezone is a plain String; this class does not check its format.
 */
data class TimezoneRequestEntity(
    @field:JsonName("timezone")
    val timezone: String
)
