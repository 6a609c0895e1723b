package unnamed

/**
 * A constraint lambda that does nothing.
 */
object NoOpConstraintsF : (do3) -> Unit {
    /**
     * Leaves the reference unconstrained, so invoking it changes nothing.
     */
    override fun invoke(constrainAs: do3) {
    }
}
