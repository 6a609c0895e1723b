package unnamed

/**
 * Appends [item] to this [Appendable]: through [transform] when one is given, as is when it is
 * null, a character sequence or a character, and as its string form otherwise.
 */
fun Appendable.appendValue(item: Any?, transform: ((Any?) -> CharSequence)?) {
    when {
        transform != null -> append(transform(item))
        // The cast selects the CharSequence overload; Appendable then writes "null".
        item == null -> append(null as CharSequence?)
        item is CharSequence -> append(item)
        item is Char -> append(item)
        else -> append(item.toString())
    }
}
