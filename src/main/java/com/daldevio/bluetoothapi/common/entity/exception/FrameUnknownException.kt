/*
 * Unknown frame error that can only be built inside this module, with the message from
 * FrameException.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class FrameUnknownException internal constructor(frame: ByteArray) : FrameException(frame)
