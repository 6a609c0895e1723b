/*
 * Carries the identifiers, token and time used to set up fleet provisioning.
 */
package com.daldevio.bluetoothapi.common.entity

data class SetupFleetProvisioningData (
    val certId: String,
    val userUid: String,
    val timeInSeconds: Int,
    val macAddress: String,
    val token: String,
)
