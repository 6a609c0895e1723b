package unnamed

internal object JsonEscapes {

    /**
     * Lookup table indexed by Char.code (0..92).
     * null  → no escape needed
     * non-null → the escape sequence to emit
     */
    val escapeReplacements: Array<String?> = Array(0x5D) { code ->
        when (code) {
            '"'.code  -> """\""""
            '\\'.code -> """\\"""
            '\t'.code -> """\t"""
            '\b'.code -> """\b"""
            '\n'.code -> """\n"""
            '\r'.code -> """\r"""
            // Kotlin has no '\f' character escape, so form feed is matched by its code.
            0x0C      -> """\f"""
            else -> if (code < 0x20) {
                // Remaining control characters get a four-digit unicode escape
                "\\u${code.hexDigit(3)}${code.hexDigit(2)}${code.hexDigit(1)}${code.hexDigit(0)}"
            } else {
                null
            }
        }
    }

    /**
     * Marker table indexed by Char.code (0..92): 0 means no escape, 1 means a unicode escape,
     * any other value is the character written after the backslash.
     */
    val escapeFlags: ByteArray = ByteArray(0x5D) { code ->
        when (code) {
            '"'.code  -> '"'.code.toByte()
            '\\'.code -> '\\'.code.toByte()
            '\t'.code -> 't'.code.toByte()
            '\b'.code -> 'b'.code.toByte()
            '\n'.code -> 'n'.code.toByte()
            '\r'.code -> 'r'.code.toByte()
            0x0C      -> 'f'.code.toByte()
            else -> (if (code < 0x20) 1 else 0).toByte()
        }
    }

    private fun Int.hexDigit(nibble: Int): Char {
        val n = (this shr (nibble * 4)) and 0xF
        return if (n < 10) ('0' + n) else ('a' + n - 10)
    }
}

internal fun StringBuilder.appendQuoted(value: String) {
    append('"')
    var escapeStart = 0
    for (i in value.indices) {
        val ch = value[i]
        // Codes at or above 0x5D are past the table, so getOrNull gives null and the character is
        // copied unchanged.
        val replacement = JsonEscapes.escapeReplacements.getOrNull(ch.code)
        if (replacement != null) {
            // Copy the pending unescaped run before writing the escape, so output order matches
            // the input.
            if (escapeStart < i) append(value, escapeStart, i)
            append(replacement)
            escapeStart = i + 1
        }
    }

    // escapeStart stays 0 only when nothing was escaped, so the whole string is appended in one
    // call.
    if (escapeStart == 0) {
        append(value)
    } else {
        if (escapeStart < value.length) append(value, escapeStart, value.length)
    }
    append('"')
}

/**
 * Matching ignores case, so "TRUE" gives true; any other text gives null.
 */
internal fun String.toBooleanOrNull(): Boolean? = when {
    equals("true", ignoreCase = true) -> true
    equals("false", ignoreCase = true) -> false
    else -> null
}
