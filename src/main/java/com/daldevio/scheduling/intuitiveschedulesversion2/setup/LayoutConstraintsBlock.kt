/*
 * Supplies a constraint block that picks its top and bottom anchors from two independent flags,
 * with start and end always linked to the parent. Both top choices share topMargin, while each
 * bottom choice has its own margin.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class LayoutConstraintsBlock(
    private val useAlternateTop: Boolean,
    private val topReference: ConstrainedLayoutReference,
    private val topMargin: Dp,
    private val alternateTopReference: ConstrainedLayoutReference,
    private val useBottomReference: Boolean,
    private val bottomReference: ConstrainedLayoutReference,
    private val bottomMargin: Dp,
    private val fallbackBottomMargin: Dp
) : (ConstrainScope) -> Unit {

    private fun applyLayoutConstraints(constrainAs: ConstrainScope) {
        with(constrainAs) {
            // When useAlternateTop is false, the top sits below topReference; otherwise it sits
            // below alternateTopReference. Both are offset by topMargin.
            if (!useAlternateTop) {
                top.linkTo(
                    anchor = topReference.bottom,
                    margin = topMargin
                )
            } else {
                top.linkTo(
                    anchor = alternateTopReference.bottom,
                    margin = topMargin
                )
            }
            start.linkTo(parent.start)
            end.linkTo(parent.end)

            // With useBottomReference true, the bottom stops at bottomReference's top using
            // bottomMargin; otherwise it links to the parent's bottom using fallbackBottomMargin.
            if (useBottomReference) {
                bottom.linkTo(
                    anchor = bottomReference.top,
                    margin = bottomMargin
                )
            } else {
                bottom.linkTo(
                    anchor = parent.bottom,
                    margin = fallbackBottomMargin
                )
            }
        }
    }

    override fun invoke(constrainAs: ConstrainScope) {
        applyLayoutConstraints(constrainAs)
    }
}
