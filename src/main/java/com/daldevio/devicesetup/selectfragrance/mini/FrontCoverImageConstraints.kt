/*
 * Fits the front cover image between two vertical guidelines and rests its bottom on a horizontal
 * one.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.VerticalAnchor
import androidx.constraintlayout.compose.Dimension

class FrontCoverImageConstraints(private val startGuideline: VerticalAnchor,
                                 private val endGuidelines: VerticalAnchor,
                                 private val bottomGuideline: HorizontalAnchor): (ConstrainScope) -> Unit{
    override fun invoke(frontCoverImageRef: ConstrainScope) {
        // Start links to endGuidelines and end to startGuideline, the same crossing the bay images
        // use.
        frontCoverImageRef.start.linkTo(endGuidelines)
        frontCoverImageRef.end.linkTo(startGuideline)
        frontCoverImageRef.bottom.linkTo(bottomGuideline)
        frontCoverImageRef.width = Dimension.fillToConstraints
        // With no top link and a wrapContent height, the image extends upward from bottomGuideline
        // by its own height.
        frontCoverImageRef.height = Dimension.wrapContent
    }

}
