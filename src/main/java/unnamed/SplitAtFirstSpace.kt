package unnamed

// Splits a full name into first name and the rest; a leading space or an empty string gives no parts
fun String.splitAtFirstSpace(): Pair<String?, String?> {
    val index = indexOf(" ")
    return when {
        // Checked before the index so that an empty string gives (null, null) without relying on
        // the -1 branch.
        isEmpty() -> Pair(first = null, second = null)
        index == -1 -> Pair(first = this, second = null)
        // Only the first space splits. "a b c" gives ("a", "b c"), and a trailing space gives an
        // empty second part, so "a " gives ("a", "").
        index > 0 -> Pair(first = subSequence(0, index).toString(), second = subSequence(index + 1, length).toString())
        else -> Pair(first = null, second = null)
    }
}
