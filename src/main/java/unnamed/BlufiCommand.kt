/*
 * Sends one BLE command and turns the device's notifications into a result stream. sendCommand
 * wraps the work in defer, so each subscription takes a new sequence number and writes a freshly
 * built frame. The pipeline drops acknowledgements for that sequence and any non-data frames. It
 * applies a timeout and decrypts with the secret key. It unwraps frames carrying the sequence,
 * waits 100 ms, and then applies the caller's transformer and the shared result transformer.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.SecretKey

class BlufiCommand(
    private val bleConnection: BleDevice,
    private val notifications: ByteStream,
    private val commandFrame: (secretKey: SecretKey?) -> ByteArray,
    private val transformer: ByteTransformer,
    private val secretKey: SecretKey?,
    private val commandType: String,
    private val timeoutMillis: Long,
    private val blufiWriteCharacteristicUuid: UUID
) :
    Loggable {
    override val domain: Domain = Domain.BLUETOOTHAPI
    override val fileName = "BlufiCommandBuilder"

    fun sendCommand(): ByteStream {
        // One counter is shared by the deferred pipeline and its filter and flatMap lambdas, so
        // every stage reads the sequence that was set when the stream was subscribed.
        val sequence = AtomicInteger()
        return ByteStream.defer { createSendPipeline(sequence) }
            .compose(RxTransformers.commandTransformer())
    }

    private fun createSendPipeline(sequence: AtomicInteger): ByteStreamSource {
        // The sequence is set before the write is built, so later stages compare against the
        // number for this send.
        sequence.set(BlufiSequence.nextSequence())
        return ByteStream.collectNotifications(
            bleConnection
                .writeCharacteristic(blufiWriteCharacteristicUuid, commandFrame.invoke(secretKey))
                .asFlowable()
                .collect(),
            notifications
        )
            .doOnNext {
                i(
                    AppLogger2.logger,
                    this,
                    "$commandType starts"
                )
            }
            .doFinally { i(AppLogger2.logger, this, "$commandType finished") }
            .doOnSuccess {
                // Logs each frame as unsigned bytes joined by ", ", so a byte 0xFF appears as 255.
                i(
                    AppLogger2.logger,
                    this,
                    "Seq ${sequence.toByte()}: ${it?.toUByteArray()?.joinToString()}"
                )
            }
            .filter {
                // Only the low 8 bits of the counter are compared; for example, 300 becomes 44.
                // The timeout sits after this filter, so dropped acks and non-data frames do not
                // reset it.
                !isAckFor(
                    sequence.toByte(),
                    it
                ) && RxTransformers.isDataFrame(it)
            }
            .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .compose(decryptTransform(secretKey))
            .flatMap {
                // Frames that carry the current sequence are unwrapped into one value. Any other
                // frame is passed on through fromBytes.
                if (RxTransformers.matchesSequence(
                        sequence.toByte(),
                        it
                    )
                ) {
                    ByteStream.just(RxTransformers.unwrapFrame(it))
                } else {
                    ByteStream.fromBytes(it)
                }
            }.delay(100, TimeUnit.MILLISECONDS)
            .compose { transformer.apply(it) }
            .compose(RxTransformers.resultTransformer())
    }
}
