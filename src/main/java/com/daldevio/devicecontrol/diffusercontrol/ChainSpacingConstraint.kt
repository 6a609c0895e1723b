/*
 * Puts a composable offset below above and centres it horizontally within chained's span, shrunk
 * by spacing on each side.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ChainSpacingConstraint(
    private val above: ConstrainedLayoutReference,
    private val offset: Dp,
    private val chained: ConstrainedLayoutReference,
    private val spacing: Dp,
) : ConstrainScope.() -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        applyConstraints(constrainAs)
    }

    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(above.bottom, margin = offset)
        constrainAs.linkTo(
            start = chained.start,
            end = chained.end,
            startMargin = spacing,
            endMargin = spacing,
        )
        // wrapContent keeps the measured width, so the two margins only set the centring range: if
        // chained spans 0 to 200.dp, spacing is 10.dp and the item is 60.dp wide, it is centred in
        // 10..190 and starts at 70.dp.
        constrainAs.width = Dimension.wrapContent
    }
}
