/*
 * Certificate material found inside the data wrapper of DeviceProvisionResponseEntity: the
 * certificate's ARN, id and PEM, its key pair and a CA certificate PEM.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

data class DeviceProvisionData(
    @SerializedName("certificateArn") val certificateArn: String,
    @SerializedName("certificateId") val certificateId: String,
    @SerializedName("certificatePem") val certificatePem: String,
    @SerializedName("keyPair") val keyPair: DeviceProvisionKeyPair,
    @SerializedName("caCertificatePem") val caCertificatePem: String
)
