package com.daldevio.bluetoothapi.common.entity.exception

/**
 * Frame decryption failure that keeps the underlying error apart from cause and adds its message
 * to toString.
 */
class FrameDecryptionException(
    frame: ByteArray,
    val originalError: Throwable
) : FrameException(frame) {
    override fun toString(): String {
        return super.toString() + " Original cause " + originalError.message
    }
}
