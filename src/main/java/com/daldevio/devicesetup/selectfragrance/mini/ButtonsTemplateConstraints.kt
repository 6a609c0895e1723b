/*
 * Places the button row at the bottom of the parent, under the information block, across the full
 * width.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

class ButtonsTemplateConstraints(private val informationRef: ConstrainedLayoutReference): (ConstrainScope) -> Unit{
    override fun invoke(setFragranceButtonsRef: ConstrainScope) {
        // Bias 1f pushes the row all the way down to the parent bottom within the space below
        // informationRef, so any spare height lands above the row.
        setFragranceButtonsRef.linkTo(
            top = informationRef.bottom,
            bottom = setFragranceButtonsRef.parent.bottom,
            bias = 1f
        )
        setFragranceButtonsRef.linkTo(
            start = setFragranceButtonsRef.parent.start,
            end = setFragranceButtonsRef.parent.end
        )
        setFragranceButtonsRef.width = Dimension.fillToConstraints
    }

}
