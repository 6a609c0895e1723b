/*
 * Records a device's connect event with its fan intensity, firmware version, fragrance wear time
 * and cartridge.
 */
package com.daldevio.carbase.entities

/**
 * batteryRemaining defaults to 0 when it is not given, and fragranceCartridgeId may be null.
 */
data class ConnectBatchEvent(
    override val deviceId: String,
    val eventType: String = "connect",
    val fanIntensity: Float,
    val firmwareVersion: String,
    val fragranceWearTime: Long,
    val batteryRemaining: Int = 0,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
    val fragranceCartridgeId: String?
) : BatchEvent(deviceId)
