package unnamed

/**
 * Shared callback for places that need a () -> Unit but must do nothing.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
