/*
 * Decodes incoming BLE frames and reads flags and fields out of them. decryptUpstream hands each
 * upstream frame to decodeFrame through a0. decodeFrame checks, in order, for an error frame, then
 * the checksum, then whether to decrypt. The flag helpers read control bits from byte 1, and most
 * of them require the direction bit that marks a frame sent to the phone. responseStatus picks the
 * status byte's index from the fragment bit.
 */
package unnamed

import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.FrameDecryptionException
import com.daldevio.bluetoothapi.common.entity.exception.FrameInvalidChecksumException
import javax.crypto.SecretKey

/**
 * Transformer that decodes raw BLE frames.
 *
 * Checks for error frames and checksum, then decrypts encrypted frames
 * using the provided [SecretKey].
 */
internal fun decryptTransform(key: SecretKey?): awb<ByteArray, ByteArray> =
    awb<ByteArray, ByteArray> { upstream ->
        decryptUpstream(key, upstream)
    }

fun decryptUpstream(key: SecretKey?, upstream: usb<ByteArray>): nvb<ByteArray> {
    val func: (ByteArray) -> nvb<ByteArray> = { bytes ->
        decodeFrame(key, bytes)
    }
    return upstream.a0(func)
}

/**
 * An error frame returns before any checksum check or decryption, so a corrupt error frame still
 * reports BleFrameErrorException.
 */
fun decodeFrame(key: SecretKey?, bytes: ByteArray): nvb<ByteArray> {
    if (bytes.isErrorFrame()) {
        return usb.V(BleFrameErrorException(bytes.L0().toUByte()))
    }
    val checksum = hasChecksum(bytes)
    if (checksum) {
        // Verifies only frames that hasChecksum flags; frames without the bit skip verification
        // entirely.
        if (!DeviceCrypto.verifyResponse(bytes, 2)) {
            return usb.V(FrameInvalidChecksumException(bytes))
        }
    }
    // With a null key, an encrypted frame passes through unchanged instead of failing.
    return if (isEncrypted(bytes) && key != null) {
        try {
            val aesHeaderSize = 4
            // For a 30-byte frame, decryption starts at offset 4 and covers 16 bytes with a
            // checksum, or 18 bytes without.
            val pdHeaderSize = if (checksum) 14 else 12
            val decrypted = DeviceCrypto.decrypt(key, bytes, aesHeaderSize, bytes.size - pdHeaderSize)
            usb.t0(decrypted)
        } catch (ex: Exception) {
            // Any exception from decryption is wrapped together with the raw frame, so no
            // exception escapes decodeFrame here.
            usb.V(FrameDecryptionException(bytes, ex))
        }
    } else {
        usb.t0(bytes)
    }
}

/**
 * Reads the status byte of a response; its position depends on whether the frame
 * is marked as having more fragments.
 */
fun responseStatus(status: ByteArray): ResponseStatus =
    if (status.size >= 2 && !FrameControl.FRAME_HAS_MORE_FRAGMENTS.check(status[1])) {
        // For an unfragmented 6-byte response the status is status[5]; a shorter one gives
        // UNKNOWN.
        if (status.size > 5) ResponseStatus.fromByte(status[5]) else ResponseStatus.UNKNOWN
    } else {
        // Arrays shorter than 2 bytes also land here and give UNKNOWN, because their size is not
        // above 7.
        if (status.size > 7) ResponseStatus.fromByte(status[7]) else ResponseStatus.UNKNOWN
    }

fun hasChecksum(response: ByteArray): Boolean =
    response.size >= 2 &&
        FrameControl.DIRECTION_ESP_TO_PHONE.check(response[1]) &&
        FrameControl.ENABLE_CHECKSUM.check(response[1])

fun hasMoreFragments(control: Byte): Boolean =
    FrameControl.FRAME_HAS_MORE_FRAGMENTS.check(control)

/** Whether [response] is an ACK sent to the phone for [command]. */
fun isAckFor(command: Byte, response: ByteArray): Boolean =
    response.size >= 5 &&
        response[0] == FrameType.ACK.byte &&
        FrameControl.DIRECTION_ESP_TO_PHONE.check(response[1]) &&
        response[4] == command

fun isEncrypted(response: ByteArray): Boolean =
    response.size >= 2 &&
        FrameControl.DIRECTION_ESP_TO_PHONE.check(response[1]) &&
        FrameControl.ENABLE_ENCRYPTION.check(response[1])

/**
 * Requires at least 6 bytes, so callers can read indices up to 5.
 */
fun isCustomDataFrame(frame: ByteArray): Boolean =
    frame.size >= 6 &&
        frame[0] == FrameType.CUSTOM_DATA.byte &&
        FrameControl.DIRECTION_ESP_TO_PHONE.check(frame[1])
