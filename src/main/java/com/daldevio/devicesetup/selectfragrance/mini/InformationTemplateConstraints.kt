/*
 * Sizes the instruction block to the full parent width and to the height between a top guideline
 * and the top of the button row.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope.HorizontalAnchor
import androidx.constraintlayout.compose.Dimension

class InformationTemplateConstraints(private val topGuideline: HorizontalAnchor,
                                     private val buttonsRef: ConstrainedLayoutReference):
    (ConstrainScope) -> Unit{
    override fun invoke(setupInstructionsRef: ConstrainScope) {
        setupInstructionsRef.top.linkTo(topGuideline)
        // ButtonsTemplateConstraints links the buttons back to this block's bottom. A taller
        // button row therefore leaves this block less height, and a shorter row leaves it more.
        setupInstructionsRef.bottom.linkTo(buttonsRef.top)
        setupInstructionsRef.start.linkTo(setupInstructionsRef.parent.start)
        setupInstructionsRef.end.linkTo(setupInstructionsRef.parent.end)
        setupInstructionsRef.width = Dimension.fillToConstraints
        setupInstructionsRef.height = Dimension.fillToConstraints
    }

}
