package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * Non-null flag, so ambientMode is always explicitly true or false.
 */
data class AmbientModeRequestEntity(
    @field:JsonName("ambientMode")
    val ambientMode: Boolean,
)
