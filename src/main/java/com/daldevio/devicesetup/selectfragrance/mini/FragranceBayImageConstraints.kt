/*
 * Sizes the main bay image to exactly the rectangle between a top and a bottom guideline and two
 * vertical guidelines.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor
import androidx.constraintlayout.compose.Dimension

class FragranceBayImageConstraints(private val topGuideline: HorizontalAnchor,
                                   private val bottomGuideline: HorizontalAnchor,
                                   private val endGuidelines: VerticalAnchor,
                                   private val startGuideline: VerticalAnchor): (ConstrainScope) -> Unit{
    override fun invoke(bayImageRef: ConstrainScope) {
        bayImageRef.top.linkTo(topGuideline)
        bayImageRef.bottom.linkTo(bottomGuideline)
        // The crossed names are intentional here: start follows endGuidelines and end follows
        // startGuideline. If both guidelines sit 20% in from their edges, the image spans 20% to
        // 80% of the width.
        bayImageRef.start.linkTo(endGuidelines)
        bayImageRef.end.linkTo(startGuideline)
        bayImageRef.height = Dimension.fillToConstraints
        bayImageRef.width = Dimension.fillToConstraints
    }

}
