package unnamed

/**
 * A constraint lambda that links one edge to another reference and places the composable
 * between two parent anchors with the same margin on both sides.
 */
class BiasedCenterConstraints(
    private val layoutRef: fo3,
    private val bias: Float
) : (do3) -> Unit {
    override fun invoke(constrainAs: do3) {
        qg8.a.a(constrainAs.h(), layoutRef.a(), 0.0f, 0.0f, 6, null)
        // bias is passed twice, after the constrainAs.e() anchors d() and b(); the three following
        // floats are 0.0f.
        do3.l(
            constrainAs,
            constrainAs.e().d(),
            constrainAs.e().b(),
            bias,
            bias,
            0.0f,
            0.0f,
            0.0f,
            48,
            null
        )
    }
}
