package com.daldevio.bluetoothapi.blufi

import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.FrameContentErrorException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import com.daldevio.bluetoothapi.common.entity.exception.FrameNotSupportedException
import com.daldevio.bluetoothapi.common.entity.exception.FrameUnknownException
import io.reactivex.ObservableTransformer
import java.util.concurrent.TimeoutException
import io.reactivex.Observable

/** Frame byte constant: No error related to command frame. */
private const val NO_ERROR_AND_NO_RESPONSE: Byte = 0

/** Frame byte constant: Requested BLUFI command frame is not supported. (on Blufi part) */
private const val REQUESTED_FRAME_NOT_SUPPORTED: Byte = 1

/** Frame byte constant: Requested BLUFI command frame contains an error. (on Blufi part) */
private const val REQUESTED_FRAME_CONTENT_ERROR: Byte = 2

/**
 * Return a transformer that retries the source Observable on certain Blufi frame
 * exceptions.
 */
internal fun <T> applyBlufiFrameExceptionRepeater(): ObservableTransformer<T, T> {
    // This retries once, either on a FrameException or on a BleDeviceConfigException that wraps
    // one. A second failure reaches the subscriber.
    return ObservableTransformer { observable -> observable.retryOnFrameException() }
}

/** Return a transformer that retries the source Observable on Blufi timeout error. */
internal fun <T> applyBlufiNoResponseRepeater(): ObservableTransformer<T, T> {
    // This retries once on a timeout, including one wrapped in BleDeviceConfigException. The
    // builder applies it inside the deferred block.
    return ObservableTransformer { observable -> observable.retryOnTimeout() }
}

/** Retry the given observable once if it emits a [FrameException]. */
private fun <T> Observable<T>.retryOnFrameException(): Observable<T> =
    this.retry(1) { it.isFrameException() }

/**
 * Extract an appropriate [FrameException] for the given byte array frame according to the frame
 * content.
 */
fun getBlufiFrameException(frame: ByteArray): FrameException {
    // The error code is read from byte 6, so a frame shorter than 7 bytes throws
    // ArrayIndexOutOfBoundsException.
    return when (frame[6]) {
        REQUESTED_FRAME_NOT_SUPPORTED -> FrameNotSupportedException(frame)
        REQUESTED_FRAME_CONTENT_ERROR -> FrameContentErrorException(frame)
        // Code 0 is reported as a content error; there is no separate exception type for it.
        NO_ERROR_AND_NO_RESPONSE -> FrameContentErrorException(frame)
        else -> {
            // Every other code, including negative byte values, ends up here.
            FrameUnknownException(frame)
        }
    }
}

/**
 * Return `true` if this throwable should trigger a retry due to a frame-related issue. This includes
 * a direct [FrameException] or a [BleDeviceConfigException] that wraps a [FrameException].
 */
private fun Throwable.isFrameException(): Boolean {
    // Only one level of wrapping is unwrapped.
    return this is FrameException ||
            (this is BleDeviceConfigException && this.exception is FrameException)
}

/**
 * Return `true` if the given byte array is an error frame that originated from the specified
 * `sequence` number.
 */
fun isBlufiErrorFrameFrom(sequence: Byte, frame: ByteArray): Boolean {
    // With sequence 5, this matches only when frame[2] is 6. The sum wraps around as a byte.
    return isBlufiResponseFrame(frame) &&
        frame[2] == (sequence + 1).toByte() &&
        frame[4] == BlufiResponseType.ERROR.byte
}

/** Check if [frame] is an error frame. */
fun isBlufiFrameError(frame: ByteArray): Boolean {
    // Only the length and the first byte are checked. Sequence and type are not looked at, so ACKs
    // for any command pass.
    return frame.size >= 5 && frame[0] == 73.toByte()
}

/** Retry the given observable once if it emits a [TimeoutException]. */
private fun <T> Observable<T>.retryOnTimeout(): Observable<T> =
    this.retry(1) { it.isTimeoutException() }

/**
 * Return `true` if this throwable should trigger a retry due to a timeout. This includes a direct
 * [TimeoutException] or a [BleDeviceConfigException] that wraps a [TimeoutException].
 */
private fun Throwable.isTimeoutException(): Boolean {
    return this is TimeoutException ||
            (this is BleDeviceConfigException && this.exception is TimeoutException)
}
