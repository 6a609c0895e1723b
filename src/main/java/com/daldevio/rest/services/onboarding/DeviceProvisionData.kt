package com.daldevio.rest.services.onboarding

import unnamed.JsonKey

/**
 * Holds the certificate payload found under "data"; its wire keys are camelCase.
 */
data class DeviceProvisionData(
    @JsonKey("certificateArn") val certificateArn: String,
    @JsonKey("certificateId") val certificateId: String,
    @JsonKey("certificatePem") val certificatePem: String,
    @JsonKey("keyPair") val keyPair: DeviceProvisionKeyPair,
    @JsonKey("caCertificatePem") val caCertificatePem: String
)
