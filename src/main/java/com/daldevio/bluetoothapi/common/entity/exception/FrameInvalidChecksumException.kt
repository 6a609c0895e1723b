/*
 * Invalid checksum frame error that can only be built inside this module.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class FrameInvalidChecksumException internal constructor(frame: ByteArray) : FrameException(frame)
