/*
 * Holds the provisioning data: a certificate ARN, ID and PEM, a key pair, and a CA certificate
 * PEM.
 */
package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Reuses DeviceProvisionKeyPair, so the same PrivateKey and PublicKey keys apply inside keyPair.
 */
@Keep
data class DeviceProvisionData(
    @field:SerializedName("certificateArn")
    val certificateArn: String,
    @field:SerializedName("certificateId")
    val certificateId: String,
    @field:SerializedName("certificatePem")
    val certificatePem: String,
    @field:SerializedName("keyPair")
    val keyPair: DeviceProvisionKeyPair,
    @field:SerializedName("caCertificatePem")
    val caCertificatePem: String,
)
