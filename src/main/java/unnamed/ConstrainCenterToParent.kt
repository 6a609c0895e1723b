/*
 * Stateless constraint block that links f() and c() to results reached through e().
 */
package unnamed

object ConstrainCenterToParent : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            f().linkTo(e().d())
            c().linkTo(e().b())
        }
    }
}
