/*
 * Contract for running one-shot or periodic BLE scans and passing their events to processors,
 * which can be added, or removed singly or by type.
 */
package com.daldevio.autodetect.scaning

import com.daldevio.autodetect.scaning.processors.BleScanProcessor
import com.daldevio.autodetect.scaning.processors.BleScanProcessorType

interface BleScanningCoordinator {
    fun clean()
    fun startScanning()
    fun startPeriodicScanning()
    fun stopScanningTasks()
    fun registerProcessor(processor: BleScanProcessor)
    fun unregisterProcessor(processor: BleScanProcessor)
    fun unregisterProcessor(processorType: BleScanProcessorType)
}
