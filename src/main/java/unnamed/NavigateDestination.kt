/*
 * A Navigation subtype that carries only a destination string.
 */
package unnamed

internal class NavigateDestination(val destination: String) : Navigation()
