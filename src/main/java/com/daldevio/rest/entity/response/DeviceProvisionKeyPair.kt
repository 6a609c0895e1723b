/*
 * Holds a private key and a public key as strings, which Gson reads from the capitalized keys
 * PrivateKey and PublicKey.
 */
package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceProvisionKeyPair(
    @field:SerializedName("PrivateKey")
    val privateKey: String,
    @field:SerializedName("PublicKey")
    val publicKey: String,
)
