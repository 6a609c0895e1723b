/*
 * Carries an unsigned frame status byte, and toString shows only that status.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class BleFrameErrorException(
    val status: UByte
) : Exception() {
    override fun toString(): String {
        return "BleFrameErrorException(status=${status})"
    }
}
