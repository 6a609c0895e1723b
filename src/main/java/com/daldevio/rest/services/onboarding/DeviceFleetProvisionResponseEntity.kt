/*
 * Provisioning reply mapped by Gson, bundling a certificate and its nested key pair with the
 * expiration, owner, time, MAC address and token.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class DeviceFleetProvisionResponseEntity(
    @SerializedName("certificateId")
    val certificateId: String,
    @SerializedName("certificatePem")
    val certificatePem: String,
    @SerializedName("keyPair")
    val keyPair: DeviceProvisionKeyPair,
    @SerializedName("expiration")
    val expiration: String,
    @SerializedName("user")
    val userUid: String,
    @SerializedName("time")
    val time: Long,
    @SerializedName("mac_address")
    val macAddress: String,
    @SerializedName("pura_token")
    val token: String
)
