/*
 * Stateless chain-scope block that links c() and a() to two results reached through b().
 */
package unnamed

object ConstrainCenterToReference : HorizontalChainScope.() -> Unit {

    override fun invoke(constrain: HorizontalChainScope) {
        with(constrain) {
            c().linkTo(b().d())
            a().linkTo(b().b())
        }
    }
}
