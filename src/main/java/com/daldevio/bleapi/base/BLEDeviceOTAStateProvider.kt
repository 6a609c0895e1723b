/*
 * Callback contract through which an OTA run reports percentage progress, completion or a DFU
 * error type.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType

interface BLEDeviceOTAStateProvider {
    fun onProgressChanged(percentageCompleted: Int)
    fun onOTACompleted()
    fun onError(bleDeviceOTAUpdateDFUErrorType: BLEDeviceOTAUpdateDFUErrorType)
}
