/*
 * Sealed base that reads the frame ID from byte index 5, so frames shorter than six bytes throw.
 */
package com.daldevio.bluetoothapi.common.entity.exception

sealed class FrameException(
    frame: ByteArray
) : Exception("Error in frame with ID: ${frame[5].toInt()}")
