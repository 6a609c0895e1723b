/*
 * Stateless constraint block that applies no links or sizes to the element.
 */
package unnamed

object NoOpConstrainBoxLambda : Function1<ConstrainScope, Unit> {

    override operator fun invoke(constrainScope: ConstrainScope) {
        // No constraints applied
    }
}
