package com.daldevio.bluetoothapi.common.entity.exception

import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum

/**
 * Wraps a failure at a given BleDeviceConfigStepEnum. No message is passed to Exception, so toString is the
 * readable form.
 */
class BleDeviceConfigException(
    val configurationStep: BleDeviceConfigStepEnum,
    val exception: Throwable?
) : Exception() {
    override fun toString(): String {
        // A null exception prints "null", and a null message inside a cause also prints "null".
        return "Error during step ${configurationStep} because of error ${exception?.let {
            "type of ${it.javaClass.simpleName} with reason ${it.message}"
        } ?: "null"}"
    }
}
