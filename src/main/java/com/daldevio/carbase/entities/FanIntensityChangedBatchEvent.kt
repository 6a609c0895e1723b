/*
 * Reports a new fan intensity for one device, stamped by default with its construction time in
 * milliseconds.
 */
package com.daldevio.carbase.entities

data class FanIntensityChangedBatchEvent(
    override val deviceId: String,
    val eventType: String = "diffusionChanged",
    val fanIntensity: Int,
    val informationSynthesizedTime: Long = System.currentTimeMillis()
) : BatchEvent(deviceId)
