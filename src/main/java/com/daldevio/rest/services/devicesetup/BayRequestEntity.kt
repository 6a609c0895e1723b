package com.daldevio.rest.services.devicesetup

import unnamed.JsonName

/**
 * code is nullable here, unlike the other request entities that carry a code.
 */
data class BayRequestEntity(
    @field:JsonName("code")
    val code: String?,
)
