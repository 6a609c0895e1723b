package unnamed

/**
 * A constraint lambda that anchors two edges to the parent, one of them with an offset.
 */
class OffsetTopConstraints(
    private val offset: Float
) : (do3) -> Unit {
    override fun invoke(constrainAs: do3) {
        qg8.a.a(constrainAs.h(), constrainAs.e().e(), 0.0f, 0.0f, 6, null)
        // Only the f() link receives offset; the h() link keeps 0.0f.
        vwh.a.a(constrainAs.f(), constrainAs.e().d(), offset, 0.0f, 4, null)
    }
}
