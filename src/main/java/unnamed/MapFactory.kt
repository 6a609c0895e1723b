/*
 * createMap returns a read-only MutableValueSource; createMapOf returns a writable one holding the
 * given entries.
 */
package unnamed

fun createMap(): ValueSource {
    return MutableValueSource(readOnly = true)
}

fun createMapOf(vararg pairs: ValueSource.Entry): MutableValueSource {
    return MutableValueSource(readOnly = false).apply {
        putAll(*pairs)
    }
}
