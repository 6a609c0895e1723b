/*
 * Reads a JSON number as UByte for Jackson and throws InputCoercionException when toUByte rejects
 * the parsed value.
 */
package unnamed

import com.fasterxml.jackson.core.exc.InputCoercionException

internal object UByteDeserializer : xag<UByte>(UByte::class.java) {

    override fun e(p: gc9, ctxt: wr4): UByte {
        return deserializeByte(p, ctxt).toUByte()
    }

    private fun deserializeByte(p: gc9, ctxt: wr4): Byte {
        // The Byte round trip keeps the bits, so 200 becomes -56 and then 200 again.
        return (toUByte(p.H0()) ?: throw InputCoercionException(p, "Numeric value (${p.M0()}) out of range of UByte (${UByte.MIN_VALUE} - ${UByte.MAX_VALUE}).", rd9.VALUE_NUMBER_INT, UByte::class.java)).toByte()
    }
}
