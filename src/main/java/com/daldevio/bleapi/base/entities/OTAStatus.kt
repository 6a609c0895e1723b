/*
 * Lists the states an over-the-air update can report: lifecycle markers, a timeout, a DFU error
 * type, or timed progress.
 */
package com.daldevio.bleapi.base.entities

import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import kotlin.time.Duration

sealed interface OTAStatus {
    data object None : OTAStatus
    data object Started : OTAStatus
    data object Reconnect : OTAStatus
    data object Reconnecting : OTAStatus
    data object Timeout: OTAStatus
    data class Error(val bleDeviceOTAUpdateDFUErrorType: BLEDeviceOTAUpdateDFUErrorType) : OTAStatus
    /**
     * Carries elapsed and estimated remaining durations with a float progress value; the start
     * timestamp may be null and is null by default.
     */
    data class Progress(
        val timeElapsed: Duration,
        val estimatedTimeRemaining: Duration,
        val progress: Float,
        val startTimestamp: Long? = null,
    ) : OTAStatus
}
