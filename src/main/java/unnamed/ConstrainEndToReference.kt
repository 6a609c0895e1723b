/*
 * Constraint block bound to one reference: links h() to reference.e() and b() to reference.a().
 */
package unnamed

class ConstrainEndToReference(
    private val reference: ConstrainedLayoutReference
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.h().linkTo(reference.e())
        constrainAs.b().linkTo(reference.a())
    }
}
