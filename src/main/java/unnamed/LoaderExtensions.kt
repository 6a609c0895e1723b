/*
 * Adds two Loader extensions that call load() and then return null.
 */
package unnamed

internal fun Loader.loadValue(): Any? {
    load()
    return null
}

internal fun Loader.loadResult(): Any? {
    load()
    return null
}
