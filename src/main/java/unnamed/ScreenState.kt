/*
 * An inline wrapper that gives a plain state string its own type.
 */
package unnamed

@JvmInline
value class ScreenState(val state: String)
