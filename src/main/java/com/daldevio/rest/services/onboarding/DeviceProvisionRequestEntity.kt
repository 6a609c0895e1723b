/*
 * Provisioning request body that carries a single device id under device_id.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class DeviceProvisionRequestEntity(
    @SerializedName("device_id") val deviceId: String
)
