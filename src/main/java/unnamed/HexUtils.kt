/*
 * Formats Long and BigInteger values as base-16 strings. BigInteger goes through toLong, keeping
 * only its low 64 bits.
 */
package unnamed

import java.math.BigInteger

object HexUtils {

    const val HEX_RADIX = 16

    fun Long.toHexString() = toString(HEX_RADIX)

    fun BigInteger.bigIntegerToHexString(): String = toLong().toHexString()
}
