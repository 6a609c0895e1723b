/*
 * Holds the details of a car diffuser being onboarded; only the cartridge id and serial id may be
 * null.
 */
package com.daldevio.datasources.entity

data class OnboardCarDiffuser(
    val deviceVersion: String,
    val deviceId: String,
    val firmwareVersion: String,
    val hardwareVersion: String,
    val deviceName: String,
    val informationSynthesizedTime: Long,
    val fragranceWeartime: Long,
    val fragranceCode: String,
    val fragranceCartridgeId: String?,
    val serialId: String?
)
