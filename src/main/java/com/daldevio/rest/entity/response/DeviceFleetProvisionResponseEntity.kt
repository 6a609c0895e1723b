package com.daldevio.rest.entity.response

import unnamed.hba

/**
 * Here userUid is keyed "user" and token is keyed "pura_token". The expiration stays a raw string,
 * while time is a Long.
 */
data class DeviceFleetProvisionResponseEntity(
    @field:hba("certificateId")
    val certificateId: String,
    @field:hba("certificatePem")
    val certificatePem: String,
    @field:hba("keyPair")
    val keyPair: DeviceProvisionKeyPair,
    @field:hba("expiration")
    val expiration: String,
    @field:hba("user")
    val userUid: String,
    @field:hba("time")
    val time: Long,
    @field:hba("mac_address")
    val macAddress: String,
    @field:hba("pura_token")
    val token: String,
)
