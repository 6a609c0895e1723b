package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/** Centres vertically in the parent and spans from [startRef]'s start to [endRef]'s end. */
class LinkedChainConstraints(
    private val startRef: ConstrainedLayoutReference,
    private val endRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // Start links to startRef's start and end to endRef's end. With a wrapContent width,
            // the default bias centres the item between them.
            linkTo(startRef.start, endRef.end)
            width = Dimension.wrapContent
        }
    }
}
