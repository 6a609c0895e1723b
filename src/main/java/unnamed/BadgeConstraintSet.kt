/*
 * Pins a badge to its parent's top-start corner, with its width wrapped to its content.
 */
package unnamed

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal val BadgeConstraintSet: ConstrainScope.() -> Unit = {
    start.linkTo(parent.start)
    top.linkTo(parent.top)
    width = Dimension.wrapContent
}
