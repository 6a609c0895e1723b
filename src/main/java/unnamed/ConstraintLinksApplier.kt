/*
 * Applies four links inside a ConstrainScope: h() and b() both follow reference.a(), while f() and
 * c() follow anchors of e().
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ConstraintLinksApplier(
    val reference: ConstrainedLayoutReference
) {

    fun ConstrainScope.applyConstraints() {
        h().linkTo(reference.a())
        b().linkTo(reference.a())
        f().linkTo(e().d())
        c().linkTo(e().b())
    }
}
