/*
 * Sealed base that carries a no-argument action for its subclasses to run.
 */
package unnamed

sealed class ActionHolder(val action: () -> Unit)
