/*
 * Reports a device's remaining battery; eventType defaults to BATTERY but can also hold a charging
 * start or stop.
 */
package com.daldevio.carbase.entities

data class BatteryBatchEvent(
    override val deviceId: String,
    val eventType: BatteryEventType = BatteryEventType.BATTERY,
    val batteryRemaining: Int,
    val informationSynthesizedTime: Long = System.currentTimeMillis()
) : BatchEvent(deviceId)
