/*
 * Exception for a failed tuning command; tuneCause mirrors cause, and toString prints its type and
 * message, or null.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class BleDeviceTuneCmdException(): Exception() {
    val tuneCause: Throwable? get() = this.cause

    override fun toString(): String {
        return "Error while tuning of type ${this.tuneCause?.let {
            "${it.javaClass.simpleName} with reason ${it.message}"
        } ?: "null"}"
    }
}
