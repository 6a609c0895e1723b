package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Wire keys are capitalised, PrivateKey and PublicKey, unlike every other key.
 */
data class DeviceProvisionKeyPair(
    @JsonKey("PrivateKey") val privateKey: String,
    @JsonKey("PublicKey") val publicKey: String
)
