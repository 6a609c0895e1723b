/*
 * Checked conversions into Kotlin's unsigned types that return null for out-of-range input instead
 * of wrapping.
 */
package unnamed

import java.math.BigInteger

import kotlin.UByte
import kotlin.UInt
import kotlin.ULong
import kotlin.UShort

/**
 * -1L read as unsigned is 2^64 − 1.
 */
public val ULONG_MAX: BigInteger = BigInteger(java.lang.Long.toUnsignedString(-1L))

public fun Int.toUShort(): UShort? = if (this in 0..UShort.MAX_VALUE.toInt()) toShort().toUShort() else null

public fun Long.toUInt(): UInt? = if (this in 0..UInt.MAX_VALUE.toLong()) toInt().toUInt() else null

public fun Short.toUByte(): UByte? = if (this in 0..UByte.MAX_VALUE.toShort()) toByte().toUByte() else null

/**
 * Values above Long.MAX_VALUE turn negative in toLong, and toULong then reads those bits back as
 * unsigned.
 */
public fun BigInteger.toULong(): ULong? = if (this in BigInteger.ZERO..ULONG_MAX) toLong().toULong() else null
