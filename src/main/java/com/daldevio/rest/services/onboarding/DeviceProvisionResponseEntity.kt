/*
 * Provisioning reply whose payload is nested inside a data wrapper holding DeviceProvisionData.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class DeviceProvisionResponseEntity(
    @SerializedName("data") val deviceProvisionData: DeviceProvisionData
)
