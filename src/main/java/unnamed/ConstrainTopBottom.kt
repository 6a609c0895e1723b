/*
 * Stateless vertical-chain block that links d() and a() to two results reached through b().
 */
package unnamed

object ConstrainTopBottom : VerticalChainScope.() -> Unit {

    override fun invoke(scopeSingle: VerticalChainScope) {
        with(scopeSingle) {
            d().linkTo(b().e())
            a().linkTo(b().a())
        }
    }
}
