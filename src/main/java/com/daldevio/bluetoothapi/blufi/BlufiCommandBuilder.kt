package com.daldevio.bluetoothapi.blufi

import com.polidea.rxandroidble2.RxBleConnection
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import timber.log.Timber
import unnamed.PURA_BLUFI_WRITE_UUID
import io.reactivex.ObservableTransformer
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.SecretKey
import io.reactivex.Observable

/**
 * A builder class for constructing and managing a stream of Blufi commands as an RxJava Observable.
 *
 * This class encapsulates the logic for sending a command to a Bluetooth device (using Blufi protocol),
 * processing responses, and handling retries, timeouts, and errors.
 *
 * @param T The expected type of the response object after processing the byte frame.
 * @property bleConnection The active Bluetooth connection used for sending the frame.
 * @property wifiBlufiResponseSource An Observable stream of byte arrays representing incoming notifications/responses.
 * @property command A function that generates the byte array frame to be sent from the [secretKey].
 * @property responseTransformer A custom RxJava transformer to process the response stream (e.g., parsing bytes to a model object).
 * @property secretKey The encryption key for the Blufi session, passed to the [command] function.
 * @property commandType A descriptive name for the command, used for logging purposes.
 * @property timeoutDelayInMillis The maximum time to wait for a successful response after sending the command.
 * @property blufiWriteCharacteristic The UUID of the BLE characteristic used for writing command frames.
 */
internal class BlufiCommandBuilder<T>(
    val bleConnection: RxBleConnection,
    private val wifiBlufiResponseSource: Observable<ByteArray>,
    val command: (SecretKey?) -> ByteArray,
    private val responseTransformer: ObservableTransformer<ByteArray, T>,
    val secretKey: SecretKey?,
    val commandType: String = "Unknown command type",
    val timeoutDelayInMillis: Long = 5000L,
    val blufiWriteCharacteristic: UUID = PURA_BLUFI_WRITE_UUID
) : Loggable {

    /**
     * All log lines from this builder are tagged with the Bluetooth API domain.
     */
    override val domain = Domain.BLUETOOTHAPI

    override val fileName = "BlufiCommandBuilder"

    /**
     * The frame write waits this many milliseconds; this is separate from [timeoutDelayInMillis].
     */
    private val initialDelayMillis = 250L

    /**
     * Builds the final RxJava Observable for the Blufi command.
     *
     * This Observable will:
     * 1. Defer creation until subscription.
     * 2. Generate and write the command frame to the Bluetooth device.
     * 3. Merge the command write operation with the stream of incoming notifications.
     * 4. Pass the responses on until an error frame (not this command's ACK) arrives.
     * 5. Apply a timeout.
     * 6. Decode the frame using [applyBlufiResponseDecoder].
     * 7. Apply the custom transformer [responseTransformer].
     * 8. Handle retries specific to frame errors and timeouts.
     *
     * @return An Observable that emits the processed response object of type [T] or an error.
     */
    fun build(): Observable<T> {
        // The lambdas below read this value, and it is set inside the deferred block. An
        // AtomicInteger lets each subscription store its own captured sequence while the field
        // stays a val.
        val seq = AtomicInteger()

        // The outer frame exception repeater resubscribes here, so on a retry this block runs
        // again. It rereads the sequence and builds a fresh frame from [command] rather than
        // resending the old bytes.
        return Observable.defer {
            // 1. Get the current sequence number *before* sending the command.
            seq.set(BlufiFrames.getLastSequence().toInt())

            // 2. Execute the pre-builder to get the actual byte array frame to send.
            val frame: ByteArray = command(secretKey)

            // 3. Initiate the command write operation after a brief delay.
            val commandWriteObservable =
                Observable.just(Unit)
                    .delay(initialDelayMillis, TimeUnit.MILLISECONDS)
                    .flatMap {
                        // Write the frame to the command characteristic using the dedicated UUID.
                        bleConnection
                            .writeCharacteristic(blufiWriteCharacteristic, frame)
                            .ignoreElement()
                            .toObservable<ByteArray>() // Don't emit the write result, but wait for it.
                    }

            // 4. Merge the command write with the notification stream.
            Observable.merge(
                commandWriteObservable,
                wifiBlufiResponseSource
            )
                .doOnSubscribe {
                    // This is logged once per subscription, so a retried command logs its start
                    // again.
                    Timber.i(this@BlufiCommandBuilder, "$commandType starts")
                }
                .doFinally {
                    Timber.i(this@BlufiCommandBuilder, "$commandType finished")
                }
                .doOnNext { response ->
                    Timber.i(
                        this@BlufiCommandBuilder,
                        "Seq ${seq.get().toByte()}: ${response?.copyOf()?.toUByteArray()?.joinToString()}"
                    )
                }
                // 5. Pass the responses on up to and including the first error frame that is not the
                // ACK of this command's sequence number.
                .takeUntil { response ->
                    val byte = seq.get().toByte() // Current command sequence number.
                    // The sequence is cut to a byte before comparing, so a stored 300 is compared
                    // as 44. Only frames of at least 5 bytes with a first byte of 73 end the stream.
                    isBlufiFrameError(response) && !isBlufiAckFromFrame(
                        byte,
                        response
                    ) // Stop at an error response.
                }
                // 6. Apply a timeout.
                .timeout(timeoutDelayInMillis, TimeUnit.MILLISECONDS)
                // 7. Apply the custom decoding/processing logic.
                .compose(applyBlufiResponseDecoder(secretKey))
                .flatMap { response ->
                    if (isBlufiErrorFrameFrom(seq.get().toByte(), response)) {
                        // A decoded frame with frame[2] equal to the sequence + 1 and an ERROR
                        // type becomes a FrameException. The outer repeater retries it once, which
                        // rebuilds the frame.
                        Observable.error(
                            getBlufiFrameException(
                                response
                            )
                        )
                    } else {
                        // Any other decoded frame counts as the answer and goes on to
                        // [responseTransformer].
                        Observable.just(
                            response
                        )
                    }
                }
                .delay(100, TimeUnit.MILLISECONDS)
                .compose(responseTransformer)
                // 8. Retry once when no response arrived in time.
                .compose(applyBlufiNoResponseRepeater<T>())
        }
            // 9. Retry once on frame exceptions.
            .compose(applyBlufiFrameExceptionRepeater<T>())
    }

}
