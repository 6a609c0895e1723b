/*
 * Frame content error that can only be built inside this module; FrameException builds its
 * message.
 */
package com.daldevio.bluetoothapi.common.entity.exception

class FrameContentErrorException internal constructor(frame: ByteArray) : FrameException(frame)
