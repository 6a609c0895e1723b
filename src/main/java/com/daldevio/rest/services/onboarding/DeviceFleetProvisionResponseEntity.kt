package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Wire keys mix camelCase and snake_case; userUid reads "user", token reads "pura_token",
 * expiration stays a string.
 */
data class DeviceFleetProvisionResponseEntity(
    @JsonKey("certificateId")
    val certificateId: String,
    @JsonKey("certificatePem")
    val certificatePem: String,
    @JsonKey("keyPair")
    val keyPair: DeviceProvisionKeyPair,
    @JsonKey("expiration")
    val expiration: String,
    @JsonKey("user")
    val userUid: String,
    @JsonKey("time")
    val time: Long,
    @JsonKey("mac_address")
    val macAddress: String,
    @JsonKey("pura_token")
    val token: String
)
