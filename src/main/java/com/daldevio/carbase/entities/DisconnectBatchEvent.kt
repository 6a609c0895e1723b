/*
 * Describes a device disconnect for batching, passing its device id up to BatchEvent.
 */
package com.daldevio.carbase.entities

/**
 * The timestamp defaults to construction time in milliseconds, and the cartridge id may be null.
 */
data class DisconnectBatchEvent(
    override val deviceId: String,
    val eventType: String = "disconnect",
    val fragranceWearTime: Long,
    val batteryRemaining: Int = 0,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
    val fragranceCartridgeId: String?,
) : BatchEvent(deviceId)
