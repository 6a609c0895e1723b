/*
 * Estimates remaining OTA minutes by linear extrapolation from elapsed time and completed
 * fraction.
 */
package com.daldevio.cardiffusercontrol.utility

import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal object CarProOtaRemainingTimeUtility {

    fun getCarProOtaRemainingMinutesEstimate(otaProgress: Float, otaStartTimestamp: Long): Int? {
        // Under 1% progress yields null, which also avoids dividing by zero.
        if (otaProgress < 0.01f) {
            return null
        }
        // Example: progress 0.25 after 60000 ms gives 0.75/0.25*60000 = 180000 ms, which is three
        // minutes.
        val remainingDuration = ((1f - otaProgress) / otaProgress * (System.currentTimeMillis() - otaStartTimestamp)).toLong()
            .toDuration(DurationUnit.MILLISECONDS)
        val remainingMinutes = remainingDuration
            .inWholeMinutes.toInt()
        return remainingMinutes
    }
}
