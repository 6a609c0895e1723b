/*
 * Constraint block over three references: h() and b() link to first, f() to second, c() to third,
 * and n() receives o26.a().
 */
package unnamed

class ConstrainThreeReferences(
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference,
    private val third: ConstrainedLayoutReference
) : ConstrainScope.() -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.h().linkTo(first.e())
        scope.b().linkTo(first.a())
        scope.f().linkTo(second.d())
        scope.c().linkTo(third.b())
        scope.n(o26.a())
    }
}
