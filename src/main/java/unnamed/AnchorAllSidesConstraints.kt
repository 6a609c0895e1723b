package unnamed

/**
 * A constraint lambda that links one edge to another reference and three edges to the parent.
 */
class AnchorAllSidesConstraints(
    private val layoutRef: fo3
) : (do3) -> Unit {
    /**
     * Only the h() edge uses layoutRef; the other three use constrainAs.e() anchors, all with
     * 0.0f.
     */
    override fun invoke(constrainAs: do3) {
        qg8.a.a(constrainAs.h(), layoutRef.a(), 0.0f, 0.0f, 6, null)
        vwh.a.a(constrainAs.f(), constrainAs.e().d(), 0.0f, 0.0f, 6, null)
        vwh.a.a(constrainAs.c(), constrainAs.e().b(), 0.0f, 0.0f, 6, null)
        qg8.a.a(constrainAs.b(), constrainAs.e().a(), 0.0f, 0.0f, 6, null)
    }
}
