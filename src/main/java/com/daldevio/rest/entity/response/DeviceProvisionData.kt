package com.daldevio.rest.entity.response

import androidx.annotation.Keep
import unnamed.hba

@Keep
data class DeviceProvisionData(
    @field:hba("certificateArn")
    val certificateArn: String,
    @field:hba("certificateId")
    val certificateId: String,
    @field:hba("certificatePem")
    val certificatePem: String,
    @field:hba("keyPair")
    val keyPair: DeviceProvisionKeyPair,
    @field:hba("caCertificatePem")
    val caCertificatePem: String,
)
