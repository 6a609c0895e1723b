package unnamed

/**
 * Reads JSON directly from an in-memory String, keeping the cursor in the inherited position,
 * where -1 marks exhausted input. Whitespace is always skipped in place before the next character
 * is examined. matchesNextName looks ahead and then restores the cursor. readQuotedString returns
 * plain strings as substrings and hands off to readEscapedString when a backslash appears.
 */
public class StringJsonReader(private val source: String) : AbstractJsonReader() {
    override fun getSource(): String {
        return source
    }

        override fun peekToken(): Byte {
            val source = getSource()
            var tc: Byte
            do {
                val index = position
                // Returns token class 10 at -1 or the end. Class 3 characters are skipped and the
                // loop reads on.
                if (index == -1 || index >= source.length) return 10
                tc = JsonTokenClasses.tokenClassOf(source[position++])
            } while (tc == 3.toByte())
            return tc
        }

        /**
         * Skip just whitespace
         */
        override fun skipWS(): Int {
            var cIdx = position
            if (cIdx == -1) return cIdx
            while (cIdx < getSource().length && getSource()[cIdx].let { it == ' ' || it == '\n' || it == '\r' || it == '\t' }) cIdx++
            return cIdx.also { position = it }
        }

        override fun clampIndex(i: Int): Int {
            val len = getSource().length
            // Any index at or past the end becomes -1, the exhausted marker the other methods
            // check.
            return if (i >= len) -1 else i
        }

        override fun expect(c: Char) {
            // Whitespace is skipped. The first other character must be c, or it fails at once.
            // Running off the end sets position to -1 before failing.
            if (position == -1) failOnUnexpectedChar(c)
            val source = getSource()
            while (position < source.length) {
                val chr = source[position++]
                if (chr == ' ' || chr == '\n' || chr == '\r' || chr == '\t') continue
                if (chr == c) return
                else failOnUnexpectedChar(c)
            }
            position = -1
            failOnUnexpectedChar(c)
        }

        override fun consumeComma(): Boolean {
            val idx = skipWS()
            val src = getSource()
            // Advances only past a comma; skipWS has already moved position over the whitespace.
            if (idx == src.length || idx == -1 || src[idx] != ',') return false
            position++
            return true
        }

        override fun hasNextValue(): Boolean {
            var cIdx = position
            if (cIdx == -1) return false
            while (cIdx < getSource().length) {
                val temp = getSource()[cIdx]
                if (temp == ' ' || temp == '\n' || temp == '\r' || temp == '\t') {
                    cIdx++
                    continue
                }
                // Leaves position on the first non-whitespace character, or at the end when only
                // whitespace remains.
                position = cIdx
                return canStartValue(temp)
            }
            position = cIdx
            return false

        }

         override fun matchesNextName(keyToMatch: String, consume: Boolean): String? {
            // Position is restored and the peek discarded in finally, so even a match doesn't
            // advance the reader.
            val restoreCounter = position
            try {
                if (peekToken() != 6.toByte() || peekString(consume) != keyToMatch) return null
                discardPeeked()
                if (peekToken() != 5.toByte()) return null
                return peekString(consume)
            } finally {
                position = restoreCounter
                discardPeeked()
            }

        }

        override fun readQuotedString(): String {
            expect('"')
            val valStart = position
            // For the source "ab" in quotes, expect leaves position 1, valEnd is 3, the result is
            // ab and position becomes 4.
            val valEnd = getSource().indexOf('"', valStart)
            if (valEnd == -1) {
                markErrorPosition()
                failOnUnexpectedToken(1.toByte(), false)
            }
            // Strings containing escapes are decoded separately
            for (k in valStart until valEnd) {
                if (getSource()[k] == '\\') return readEscapedString(getSource(), position, k)
            }
            position = valEnd + 1
            val substring = getSource().substring(valStart, valEnd)
            return substring
        }

}
