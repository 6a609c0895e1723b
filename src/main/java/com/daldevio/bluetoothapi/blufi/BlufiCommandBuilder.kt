package com.daldevio.bluetoothapi.blufi

import com.polidea.rxandroidble2.RxBleConnection
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import unnamed.PURA_BLUFI_WRITE_UUID
import unnamed.rxe
import unnamed.sve
import unnamed.x3l
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.SecretKey

/**
 * A builder class for constructing and managing a stream of Blufi commands as an RxJava Observable.
 *
 * This class encapsulates the logic for sending a command to a Bluetooth device (using Blufi protocol),
 * processing responses, and handling retries, timeouts, and errors.
 *
 * @param T The expected type of the response object after processing the byte frame.
 * @property bleConnection The active Bluetooth connection used for sending the frame.
 * @property notifications An Observable stream of byte arrays representing incoming notifications/responses.
 * @property commandFrame A function that generates the byte array frame to be sent from the [secretKey].
 * @property transformer A custom RxJava transformer to process the response stream (e.g., parsing bytes to a model object).
 * @property secretKey The encryption key for the Blufi session, passed to the [commandFrame] function.
 * @property commandType A descriptive name for the command, used for logging purposes.
 * @property timeoutInMillis The maximum time to wait for a successful response after sending the command.
 * @property blufiWriteCharacteristicUuid The UUID of the BLE characteristic used for writing command frames.
 */
internal class BlufiCommandBuilder<T>(
    val bleConnection: RxBleConnection,
    private val notifications: sve<ByteArray>,
    val commandFrame: (SecretKey?) -> ByteArray,
    private val transformer: rxe,
    val secretKey: SecretKey?,
    val commandType: String = "Unknown command type",
    val timeoutInMillis: Long = 5000L,
    val blufiWriteCharacteristicUuid: UUID = PURA_BLUFI_WRITE_UUID
) : Loggable {

    /**
     * All log lines from this builder are tagged with the Bluetooth API domain.
     */
    override val domain = Domain.BLUETOOTHAPI

    override val fileName = "BlufiCommandBuilder"

    /**
     * The frame write waits this many milliseconds; this is separate from [timeoutInMillis].
     */
    private val initialDelayMillis = 250L

    /**
     * Builds the final RxJava Observable for the Blufi command.
     *
     * This Observable will:
     * 1. Defer creation until subscription.
     * 2. Generate and write the command frame to the Bluetooth device.
     * 3. Merge the command write operation with the stream of incoming notifications.
     * 4. Filter out the ACK frame for this command's sequence number and keep the error frames.
     * 5. Apply a timeout.
     * 6. Decode the frame using [applyBlufiResponseDecoder].
     * 7. Apply the custom transformer [transformer].
     * 8. Handle retries specific to frame errors and timeouts.
     *
     * @return An Observable that emits the processed response object of type [T] or an error.
     */
    fun build(): sve<T> {
        // The lambdas below read this value, and it is set inside the deferred block. An
        // AtomicInteger lets each subscription store its own captured sequence while the field
        // stays a val.
        val seq = AtomicInteger()

        // The outer frame exception repeater resubscribes here, so on a retry this block runs
        // again. It rereads the sequence and builds a fresh frame from [commandFrame] rather than
        // resending the old bytes.
        return sve.v {
            // 1. Get the current sequence number *before* sending the command.
            seq.set(BlufiFrames.getLastSequence())

            // 2. Execute the pre-builder to get the actual byte array frame to send.
            val frame: ByteArray = commandFrame(secretKey)

            // 3. Initiate the command write operation after a brief delay.
            val commandWriteObservable =
                sve.o0(Unit)
                    .w(initialDelayMillis, TimeUnit.MILLISECONDS)
                    .X {
                        // Write the frame to the command characteristic using the dedicated UUID.
                        bleConnection
                            .writeCharacteristic(blufiWriteCharacteristicUuid, frame)
                            .t()
                            .x() // Don't emit the write result, but wait for it.
                    }

            // 4. Merge the command write with the notification stream.
            sve.q0(
                commandWriteObservable,
                notifications
            )
                .N {
                    // This is logged once per subscription, so a retried command logs its start
                    // again.
                    x3l.a.i(this, "$commandType starts")
                }
                .H {
                    x3l.a.i(this, "$commandType finished")
                }
                .M { response ->
                    x3l.a.i(
                        this,
                        "Seq ${seq.get().toByte()}: ${response?.copyOf()?.toUByteArray()?.joinToString()}"
                    )
                }
                // 5. Only process error frames that are not the ACK of this command's sequence number.
                .L0 { response ->
                    val byte = seq.get().toByte() // Current command sequence number.
                    // The sequence is cut to a byte before comparing, so a stored 300 is compared
                    // as 44. Only frames of at least 5 bytes with a first byte of 73 pass. The ACK
                    // for this sequence is dropped even though it passes that check.
                    isBlufiFrameError(response) && !isBlufiAckFromFrame(
                        byte,
                        response
                    ) // Filter for error responses.
                }
                // 6. Apply a timeout.
                .c1(timeoutInMillis, TimeUnit.MILLISECONDS)
                // 7. Apply the custom decoding/processing logic.
                .k(applyBlufiResponseDecoder(secretKey))
                .X { response ->
                    if (isBlufiErrorFrameFrom(seq.get().toByte(), response)) {
                        // A decoded frame with frame[2] equal to the sequence + 1 and an ERROR
                        // type becomes a FrameException. The outer repeater retries it once, which
                        // rebuilds the frame.
                        sve.S(
                            getBlufiFrameException(
                                response
                            )
                        )
                    } else {
                        // Any other decoded frame counts as the answer and goes on to
                        // [transformer].
                        sve.o0(
                            response
                        )
                    }
                }
                .z(100, TimeUnit.MILLISECONDS)
                .k { transformer.b(it) }
                // 8. Retry once when no response arrived in time.
                .k(applyBlufiNoResponseRepeater<T>())
        }
            // 9. Retry once on frame exceptions.
            .k(applyBlufiFrameExceptionRepeater<T>())
    }

}
