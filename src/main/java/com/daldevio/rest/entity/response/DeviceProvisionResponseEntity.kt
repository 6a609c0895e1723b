package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * The payload sits under the "data" key and is exposed as deviceProvisionData.
 */
data class DeviceProvisionResponseEntity(
    @field:hba("data")
    val deviceProvisionData: DeviceProvisionData
)
