/*
 * Decodes and inspects BluFi frames received from the device. applyBlufiResponseDecoder is an
 * RxJava transformer that turns each incoming frame into an error, a decrypted payload or the
 * unchanged frame. It uses the checksum and encryption predicates below, which read flags from the
 * frame control byte at index 1, and only for frames marked as ESP-to-phone. The other functions
 * classify frames as ACKs or custom-data responses, and read a connection status byte whose
 * position depends on the fragment flag.
 */
package com.daldevio.bluetoothapi.blufi

import com.daldevio.bluetoothapi.common.PuraFirmwareUtils
import com.daldevio.bluetoothapi.common.entity.DeviceConnectionStatus
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.FrameDecryptionException
import com.daldevio.bluetoothapi.common.entity.exception.FrameInvalidChecksumException

import javax.crypto.SecretKey
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * The order of the branches matters. Error frames are rejected first, and a bad checksum fails
 * before decryption is tried, even when no key is given. An encrypted frame with a null key passes
 * through undecrypted.
 */
fun applyBlufiResponseDecoder(secretKey: SecretKey?): ObservableTransformer<ByteArray, ByteArray> {
    return ObservableTransformer { upstream ->
        upstream.flatMap { binaryFrame ->
            when {
                isBlufiFrameError(binaryFrame) -> Observable.error(BleFrameErrorException(binaryFrame.first().toUByte()))
                hasBlufiResponseChecksum(binaryFrame) &&
                        !PuraFirmwareUtils.isChecksumValid(binaryFrame, 2) -> {
                    Observable.error(FrameInvalidChecksumException(binaryFrame))
                }
                isBlufiResponseEncrypted(binaryFrame) && secretKey != null -> {
                    try {
                        // The fourth argument stops 14 bytes before the end of the frame when a
                        // checksum is present, and 12 bytes before otherwise; for example, a
                        // 30-byte frame with a checksum gives 16.
                        val checksumSize = if (hasBlufiResponseChecksum(binaryFrame)) 14 else 12
                        val decryptedFrame = PuraFirmwareUtils.decryptMessage(
                            secretKey,
                            binaryFrame,
                            4,
                            binaryFrame.size - checksumSize
                        )
                        Observable.just(decryptedFrame)
                    } catch (exception: Exception) {
                        Observable.error(FrameDecryptionException(binaryFrame, exception))
                    }
                }
                else -> Observable.just(binaryFrame)
            }
        }
    }
}

/**
 * A frame of at least 2 bytes with no fragment flag reads its status from byte 5. A fragmented
 * frame, or one shorter than 2 bytes, reads byte 7 if it exists; for example, an 8-byte fragmented
 * frame uses status[7].
 */
fun getBlufiDeviceConnectionStatus(status: ByteArray): DeviceConnectionStatus {
    return when {
        status.size >= 2 && !BlufiFrameControl.FRAME_HAS_MORE_FRAGMENTS.check(status[1]) -> {
            if (status.size > 5) DeviceConnectionStatus.fromByte(status[5])
            else DeviceConnectionStatus.UNKNOWN
        }
        status.size > 7 -> DeviceConnectionStatus.fromByte(status[7])
        else -> DeviceConnectionStatus.UNKNOWN
    }
}

fun isBlufiAckFromFrame(sequence: Byte, response: ByteArray): Boolean {
    return response.size >= 5 &&
            response[0] == BlufiFrameType.ACK.byte &&
            BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(response[1]) &&
            response[4] == sequence
}

fun isBlufiResponseFrame(frame: ByteArray): Boolean {
    return frame.size >= 6 &&
            frame[0] == BlufiFrameType.CUSTOM_DATA.byte &&
            BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(frame[1])
}

internal fun hasBlufiResponseChecksum(response: ByteArray): Boolean {
    return response.size >= 2 &&
            BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(response[1]) &&
            BlufiFrameControl.ENABLE_CHECKSUM.check(response[1])
}

internal fun hasBlufiResponseFragments(frameControlByte: Byte): Boolean {
    return BlufiFrameControl.FRAME_HAS_MORE_FRAGMENTS.check(frameControlByte)
}

internal fun isBlufiResponseEncrypted(response: ByteArray): Boolean {
    return response.size >= 2 &&
            BlufiFrameControl.DIRECTION_ESP_TO_PHONE.check(response[1]) &&
            BlufiFrameControl.ENABLE_ENCRYPTION.check(response[1])
}
