/*
 * Unsupported frame error that can only be built inside this module, with the message from
 * FrameException.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class FrameNotSupportedException internal constructor(frame: ByteArray) : FrameException(frame)
