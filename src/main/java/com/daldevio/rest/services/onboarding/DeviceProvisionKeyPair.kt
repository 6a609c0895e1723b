/*
 * String key pair whose JSON keys PrivateKey and PublicKey are capitalised, unlike the Kotlin
 * names.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class DeviceProvisionKeyPair(
    @SerializedName("PrivateKey") val privateKey: String,
    @SerializedName("PublicKey") val publicKey: String
)
