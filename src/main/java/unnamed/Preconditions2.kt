/*
 * Throws IllegalArgumentException or IllegalStateException with the given message; neither returns
 * normally.
 */
package unnamed

fun failArgument(message: String) {
    throw IllegalArgumentException(message)
}

fun failState(message: String) {
    throw IllegalStateException(message)
}
