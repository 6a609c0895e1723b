package unnamed

/**
 * A constraint lambda that anchors two edges to the parent.
 */
object ParentFillConstraints : (do3) -> Unit {
    override fun invoke(constrainAs: do3) {
        // Both edges attach to anchors from constrainAs.e(), with 0.0f float arguments.
        qg8.a.a(constrainAs.h(), constrainAs.e().e(), 0.0f, 0.0f, 6, null)
        vwh.a.a(constrainAs.f(), constrainAs.e().d(), 0.0f, 0.0f, 6, null)
    }
}
