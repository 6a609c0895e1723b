/*
 * Carries a fleet provisioning reply: a certificate, a key pair and an expiration, plus the user,
 * MAC address, token and time that come with them.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

/**
 * The key user fills userUid, and the two snake_case keys fill macAddress and token; the other
 * keys match their property names.
 */
data class DeviceFleetProvisionResponseEntity(
    @field:SerializedName("certificateId")
    val certificateId: String,
    @field:SerializedName("certificatePem")
    val certificatePem: String,
    @field:SerializedName("keyPair")
    val keyPair: DeviceProvisionKeyPair,
    @field:SerializedName("expiration")
    val expiration: String,
    @field:SerializedName("user")
    val userUid: String,
    @field:SerializedName("time")
    val time: Long,
    @field:SerializedName("mac_address")
    val macAddress: String,
    @field:SerializedName("pura_token")
    val token: String,
)
