/*
 * Holds thresholds for the gauge variant; adjacent ranges share end points, so 60, 120 and 147
 * each fall in two ranges.
 */
package com.daldevio.base.utility

import kotlin.ranges.LongRange

object LowFragranceExperimentConfig {
    const val GAUGE_FRAGRANCE_EXPECTED_RUNTIME = 150f
    val FRAGRANCE_FULL_RANGE = 0L..60L
    val FRAGRANCE_MEDIUM_RANGE = 60L..120L
    val FRAGRANCE_LOW_RANGE = 120L..147L
    val FRAGRANCE_OUT_RANGE = 147L..Long.MAX_VALUE

    /**
     * For example 60L..120L gives "60 - 120".
     */
    fun LongRange.asFragranceRange(): String = "$first - $last"
}
