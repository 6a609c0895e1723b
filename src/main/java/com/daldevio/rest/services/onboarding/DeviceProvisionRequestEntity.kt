package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * The body is a single device_id field, renamed from deviceId.
 */
data class DeviceProvisionRequestEntity(
    @JsonKey("device_id") val deviceId: String
)
