/*
 * Events a scan processor reports. DiffusersFound and MultipleDiffusersDetected carry the same
 * list type, so a consumer tells them apart by the case, not by the payload. ErrorOccurred holds a
 * BluetoothError, while BluetoothUnavailable carries nothing.
 */
package com.daldevio.autodetect.scaning.processors

import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.entity.exception.BluetoothError

/**
 * What the auto-pairing processor reports to its view model.
 */
sealed interface ProcessorEvent {
    data object Idle : ProcessorEvent
    data object ScanInProgress : ProcessorEvent
    data object ScanPaused : ProcessorEvent
    data object BluetoothUnavailable : ProcessorEvent
    data class ErrorOccurred(val exceptionType: BluetoothError) : ProcessorEvent
    data class DiffusersFound(val diffusers: List<ScannedBleDiffuserEntity>) : ProcessorEvent
    data class MultipleDiffusersDetected(val diffusers: List<ScannedBleDiffuserEntity>) : ProcessorEvent
}
