package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * Response data class for request to diffuser to get display name
 */
data class DiffuserDisplayNameResponseEntity(
    @RemoteField("name") val name: String?,
    @RemoteField("type") val type: String,
)
