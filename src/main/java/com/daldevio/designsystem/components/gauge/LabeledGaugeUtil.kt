/*
 * Maps a fraction to a GaugeLevel after rounding it to two decimals.
 */
package com.daldevio.designsystem.components.gauge

import kotlin.math.roundToInt

fun getGaugeLevel(percentage: Float): GaugeLevel {
    // For example, 0.196 rounds to 0.2, which gives MEDIUM.
    val percentageInPoint = (percentage * 100).roundToInt().toFloat() / 100
    return when {
        percentageInPoint < 0.2F -> GaugeLevel.LOW
        percentageInPoint <= 0.5F -> GaugeLevel.MEDIUM
        else -> GaugeLevel.HIGH
    }
}
