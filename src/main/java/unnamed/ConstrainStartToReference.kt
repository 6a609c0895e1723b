/*
 * Applies exactly the same two links as ConstrainEndToReference: h() to reference.e(), b() to
 * reference.a().
 */
package unnamed

class ConstrainStartToReference(
    private val reference: ConstrainedLayoutReference
) : ConstrainScope.() -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.h().linkTo(reference.e())
        scope.b().linkTo(reference.a())
    }
}
