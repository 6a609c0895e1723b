package com.daldevio.rest.services.devicedata

import unnamed.RemoteField

/**
 * Response data class for the diffuser's OTA update status
 */
data class DiffuserOtaStatusResponseEntity(
    @RemoteField("status") var status: String? = null,
    @RemoteField("percent") var percent: Int? = null
)
