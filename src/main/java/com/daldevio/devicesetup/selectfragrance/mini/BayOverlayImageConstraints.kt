/*
 * Stretches the bay overlay image over the box bounded by two horizontal and two vertical anchors,
 * with the same links as FragranceBayImageConstraints, so the overlay lines up exactly with the
 * bay image.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor
import androidx.constraintlayout.compose.Dimension

class BayOverlayImageConstraints(private val topGuideline: HorizontalAnchor,
                                 private val bottomGuideline: HorizontalAnchor,
                                 private val endGuidelines: VerticalAnchor,
                                 private val startGuideline: VerticalAnchor): (ConstrainScope) -> Unit{
    override fun invoke(bayImageRef: ConstrainScope) {
        bayImageRef.top.linkTo(topGuideline)
        bayImageRef.bottom.linkTo(bottomGuideline)
        // The start edge goes to the anchor passed as endGuidelines and the end edge to
        // startGuideline; the screen passes a guideline measured from the start edge and one
        // measured from the end edge.
        bayImageRef.start.linkTo(endGuidelines)
        bayImageRef.end.linkTo(startGuideline)
        bayImageRef.width = Dimension.fillToConstraints
        bayImageRef.height = Dimension.fillToConstraints
    }

}
