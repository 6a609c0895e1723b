package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import unnamed.hba

/**
 * The keys are capitalised, PrivateKey and PublicKey, unlike the lower-case property names.
 */
@Keep
data class DeviceProvisionKeyPair(
    @field:hba("PrivateKey")
    val privateKey: String,
    @field:hba("PublicKey")
    val publicKey: String,
)
