/*
 * Positions a reference: h() follows anchorReference.a() at margin, b() follows
 * limitReference.e(), and f() and c() follow anchors of e() at 20 dp each, before n() receives
 * Dimension.a().
 */
package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class TimeConflictConstraints(
    val anchorReference: ConstrainedLayoutReference,
    val margin: Dp,
    val limitReference: ConstrainedLayoutReference
) {

    fun ConstrainScope.applyConstraints() {
        h().linkTo(anchorReference.a(), margin)
        b().linkTo(limitReference.e())
        f().linkTo(e().d(), 20.dp)
        c().linkTo(e().b(), 20.dp)
        n(Dimension.a())
    }
}
