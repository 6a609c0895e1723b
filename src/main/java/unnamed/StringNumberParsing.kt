/*
 * Parses strings in a given radix into Int or Long, returning null instead of throwing on empty,
 * malformed or overflowing input. Digits are accumulated as a negative number, so that MIN_VALUE
 * fits, and the sign is flipped at the end. throwInvalidNumberFormat offers a throwing path with
 * the input in the message.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

fun throwInvalidNumberFormat(input: String): Nothing {
    throw NumberFormatException("Invalid number format: '$input'")
}

public inline fun String.toIntOrNull(): Int? = toIntOrNull(radix = 10)

public fun String.toIntOrNull(radix: Int): Int? {
    checkRadix(radix)

    val length = this.length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Int

    val firstChar = this[0]
    // '+' and '-' sort below '0'. Any other character there makes the string invalid, and a lone
    // sign also returns null.
    if (firstChar < '0') { // Possible leading sign
        if (length == 1) return null

        start = 1

        if (firstChar == '-') {
            isNegative = true
            // Negative inputs may reach Int.MIN_VALUE. Positive ones stop at -Int.MAX_VALUE,
            // because the result is negated at the end.
            limit = Int.MIN_VALUE
        } else if (firstChar != '+')
            return null
        else {
            isNegative = false
            limit = -Int.MAX_VALUE
        }
    } else {
        start = 0
        isNegative = false
        limit = -Int.MAX_VALUE
    }
    // limitBeforeMul starts at this fixed value. The first time result drops below it, it is
    // replaced by limit / radix and checked again, so the division runs only for long inputs.
    val limitForMaxRadix = -59652323

    var limitBeforeMul = limitForMaxRadix
    var result = 0

    var i = start
    while (i < length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null

        if (result < limitBeforeMul) {
            if (limitBeforeMul == limitForMaxRadix) {
                limitBeforeMul = limit / radix

                if (result < limitBeforeMul) {
                    return null
                }
            } else {
                return null
            }
        }

        // This cannot overflow, because result was already checked against limit / radix.
        result *= radix

        // For "2147483648", nine digits give -214748364. Times 10 that is -2147483640, which is
        // below limit + 8 = -2147483639, so null is returned. With a leading '-', the limit is
        // Int.MIN_VALUE and the same value passes.
        if (result < limit + digit) {
            return null
        }

        result -= digit
        i++
    }

    return if (isNegative) result else -result
}

public inline fun String.toLongOrNull(): Long? = toLongOrNull(radix = 10)

/**
 * Same algorithm as the Int parser, using Long limits and a Long accumulator.
 */
public fun String.toLongOrNull(radix: Int): Long? {
    checkRadix(radix)

    val length = this.length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Long

    val firstChar = this[0]
    if (firstChar < '0') { // Possible leading sign
        if (length == 1) return null

        start = 1

        if (firstChar == '-') {
            isNegative = true
            limit = Long.MIN_VALUE
        } else if (firstChar != '+')
            return null
        else {
            isNegative = false
            limit = -Long.MAX_VALUE
        }
    } else {
        start = 0
        isNegative = false
        limit = -Long.MAX_VALUE
    }
    val limitForMaxRadix = -256204778801521550L

    var limitBeforeMul = limitForMaxRadix
    var result = 0L

    for (i in start until length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null

        if (result < limitBeforeMul) {
            if (limitBeforeMul == limitForMaxRadix) {
                limitBeforeMul = limit / radix

                if (result < limitBeforeMul) {
                    return null
                }
            } else {
                return null
            }
        }

        result *= radix

        // Subtracting the digit must not take result past limit. The check keeps result - digit
        // within range.
        if (result < limit + digit) {
            return null
        }

        result -= digit
    }

    return if (isNegative) result else -result
}
