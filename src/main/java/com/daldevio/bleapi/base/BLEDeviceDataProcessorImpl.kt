/*
 * Splits outgoing bytes into prefixed fragments and puts incoming fragments back together. Each
 * fragment starts with one byte: its low 4 bits give the Prefix kind, and for continuations its
 * high 4 bits give a sequence number. processFragment keeps no state of its own, so the caller
 * passes the Message returned for the previous fragment into the next call.
 */
package com.daldevio.bleapi.base

import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Message
import kotlin.experimental.and

internal class BLEDeviceDataProcessorImpl: BLEDeviceDataProcessor {

    enum class Prefix(val value: Byte) {
        SINGLE(0),
        START(1),
        CONTINUATION(2),
        END(3),
        ERROR(4);

        companion object {
            /**
             * Masks the byte and returns the matching entry; any masked value from 5 to 15 falls
             * back to ERROR.
             */
            operator fun invoke(prefix: Byte, mask: Byte) =
                entries.firstOrNull { it.value == (prefix and mask) } ?: ERROR
        }
    }

    /**
     * Splits the [data] bytes into fragments using the [mtu] package size
     */
    override fun fragment(
        characteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
        data: ByteArray,
        mtu: Int
    ) = data.toList()
        .chunked(mtu) { it.toByteArray() }.mapIndexed { index, arr ->
            val numberOfChunks = data.toList()
                .chunked(mtu) { it.toByteArray() }.size

            // With mtu 20 and 50 bytes there are 3 chunks, prefixed 0x01, 0x02 and 0x03; with 4
            // chunks the two middle ones get 0x02 and then 0x12. An empty array gives no
            // fragments, and each fragment is one byte longer than its chunk.
            val prefix = when {
                numberOfChunks == 1 -> Prefix.SINGLE.value
                index == 0 -> Prefix.START.value
                index != numberOfChunks - 1 -> {
                    // Sequence number goes into the upper 4 bits of the prefix byte
                    var number = (index - 1).mod(16)
                    number = number shl 4
                    (number or (Prefix.CONTINUATION.value).toInt()).toByte()
                }
                index == numberOfChunks - 1 -> Prefix.END.value
                else -> throw Exception("Incorrect chunk prefixing logic. Number of chunks: $numberOfChunks, current index=$index")
            }

            characteristic.withData(byteArrayOf(prefix) + arr)
        }

    override fun processFragment(
        message: Message,
        fragment: BLEGATTCallbackResponse.OnCharacteristicChanged
    ): Message {
        // The prefix and the sequence number both come from the same first byte, and that byte is
        // then dropped from the payload.
        val prefix = Prefix(fragment.value.first(), PREFIX_MASK)
        val sequenceNumber = getSequenceNumber(fragment.value)
        val value = fragment.value.drop(1)
        val errorMessage = {
            "prefix=$prefix, message=$message, fragment=$fragment"
        }

        return when (prefix) {
            Prefix.SINGLE -> {
                Message.Response(fragment.characteristic, value)
            }
            Prefix.START -> {
                // A START replaces whatever message was passed in; key -1 sorts before every
                // sequence number from 0 to 15.
                Message.Fragment(mapOf(-1 to value))
            }
            // Continuations are keyed by sequence number, so a repeated number overwrites the
            // earlier payload.
            Prefix.CONTINUATION -> when (message) {
                is Message.Fragment -> message.copy(value = (message.value + mapOf(sequenceNumber to value)))
                else -> Message.Error(
                    fragment.characteristic,
                    "Incorrect order in continuation. ${errorMessage()}"
                )
            }
            // Payloads are joined in key order with the START payload first, and then the END
            // payload is appended; the END fragment's own sequence bits are ignored.
            Prefix.END -> when (message) {
                is Message.Fragment -> Message.Response(
                    fragment.characteristic,
                    message.value.toSortedMap().values.flatten() + value
                )
                else -> Message.Error(
                    fragment.characteristic,
                    "Incorrect order in final fragment. ${errorMessage()}"
                )
            }
            Prefix.ERROR -> Message.Error(
                fragment.characteristic,
                "Received error from device. ${errorMessage()}"
            )
        }
    }

    companion object {
        /**
         * Mask applied to the first byte of a fragment to extract its prefix (0000 1111)
         */
        private const val PREFIX_MASK: Byte = 0x0F

        /**
         * Extracts the first byte of the fragment and tries to extract the sequence number
         */
        fun getSequenceNumber(fragmentBytes: List<Byte>) =
            (fragmentBytes.first().toInt() shr 4) and 0x0F
    }
}
