package unnamed

/**
 * A constraint lambda that links two edges to another reference, one of them with a margin.
 */
class StartMarginBottomConstraints(
    private val layoutRef: fo3,
    private val margin: Float
) : (do3) -> Unit {
    override fun invoke(constrainAs: do3) {
        // Both edges attach to layoutRef; only the h() link carries margin, c() gets 0.0f.
        qg8.a.a(constrainAs.h(), layoutRef.a(), margin, 0.0f, 4, null)
        vwh.a.a(constrainAs.c(), layoutRef.b(), 0.0f, 0.0f, 6, null)
    }
}
