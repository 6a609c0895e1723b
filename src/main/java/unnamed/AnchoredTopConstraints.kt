package unnamed

/**
 * A constraint lambda that links to another reference, to the given anchor and to the parent,
 * and sets the width.
 */
class AnchoredTopConstraints(
    private val layoutRef: fo3,
    private val anchor: ko3.c
) : (do3) -> Unit {
    override fun invoke(constrainAs: do3) {
        // Only the h() edge follows layoutRef; the c() and f() edges use anchor and
        // constrainAs.e().d().
        qg8.a.a(constrainAs.h(), layoutRef.a(), 0.0f, 0.0f, 6, null)
        vwh.a.a(constrainAs.c(), anchor, 0.0f, 0.0f, 6, null)
        vwh.a.a(constrainAs.f(), constrainAs.e().d(), 0.0f, 0.0f, 6, null)
        constrainAs.n(o26.a_4.a())
    }
}
