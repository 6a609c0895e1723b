/*
 * Shared callback that does nothing, for places that require an action but need no effect.
 */
package unnamed

object NoOpAction : () -> Unit {
    operator override fun invoke() {
    }
}
