package unnamed

/**
 * Constraints that do nothing.
 */
object NoOpConstraintsK : (do3) -> Unit {
    /**
     * Leaves the reference unconstrained, so invoking it changes nothing.
     */
    override fun invoke(constrainAs: do3) {
    }
}
