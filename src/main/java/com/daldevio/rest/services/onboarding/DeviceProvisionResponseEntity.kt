package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * The payload sits under a top-level "data" key, not the body root.
 */
data class DeviceProvisionResponseEntity(
    @JsonKey("data") val deviceProvisionData: DeviceProvisionData
)
