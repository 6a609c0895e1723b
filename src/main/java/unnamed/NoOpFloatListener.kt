/*
 * Singleton float callback that ignores its argument, so invoking it has no effect.
 */
package unnamed

object NoOpFloatListener : (Float) -> Unit {
    override fun invoke(delta: Float) {
        // intentionally empty
    }
}
