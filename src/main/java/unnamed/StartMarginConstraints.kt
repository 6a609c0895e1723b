package unnamed

/**
 * A constraint lambda that links two edges to another reference, one of them with a margin.
 */
class StartMarginConstraints(
    private val layoutRef: fo3,
    private val margin : Float
) : (do3) -> Unit {
    override fun invoke(constrainAs: do3) {
        // Only the h() link uses margin; f() joins layoutRef.d() with 0.0f.
        qg8.a.a(constrainAs.h(), layoutRef.a(), margin, 0.0f, 4, null)
        vwh.a.a(constrainAs.f(), layoutRef.d(), 0.0f, 0.0f, 6, null)
    }
}
