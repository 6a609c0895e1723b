/*
 * Describes an accelerometer settings change for one device as a batch event.
 */
package com.daldevio.carbase.entities

/**
 * The timestamp defaults to epoch milliseconds at construction time.
 */
data class AccelerometerSettingsChangeBatchEvent(
    override val deviceId: String,
    val eventType: String = "updateAccelerometerSettings",
    val sensitivity: Int,
    val automaticMode: Boolean,
    val informationSynthesizedTime: Long = System.currentTimeMillis()
) : BatchEvent(deviceId)
