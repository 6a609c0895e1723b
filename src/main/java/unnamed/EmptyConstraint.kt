/*
 * Constraint block with no effect, usable wherever a constraint block is required.
 */
package unnamed

object EmptyConstraint : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        //NO-OP
    }
}
