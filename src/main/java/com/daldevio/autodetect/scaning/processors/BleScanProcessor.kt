/*
 * Callbacks a scan coordinator sends to each processor: Bluetooth problems, scan start and stop,
 * scan errors, and results already split into onboarded and non-onboarded diffusers. Each
 * processor also reports its type and whether it is enabled.
 */
package com.daldevio.autodetect.scaning.processors

import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.entity.exception.BluetoothException
import com.daldevio.base.entities.BLEConnectivityErrorState

interface BleScanProcessor {
    fun clean()
    val type: BleScanProcessorType

    /**
     * Indicates whether this processor is currently enabled.
     */
    val isEnabled: Boolean

    fun onBluetoothIssue(errorType: BLEConnectivityErrorState)
    fun onBluetoothTurningOff()
    fun onScanError(exception: BluetoothException)
    fun onScanningStarted()
    fun onScanningStopped()
    fun processScanResults(onboarded: List<ScannedBleDiffuserEntity>, nonOnboarded: List<ScannedBleDiffuserEntity>)
}
