/*
 * DFU failure kinds; onError maps two library codes here, all others become ERROR_OTHERS.
 */
package com.daldevio.bleapi.base.ota.dfu

enum class BLEDeviceOTAUpdateDFUErrorType {
    ERROR_DEVICE_DISCONNECTED,
    ERROR_BLUETOOTH_DISABLED,
    ERROR_OTHERS
}
