package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constrains below the given reference and to the start of the parent.
 */
class ConstrainToParentStartEnd(
    private val guide: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        constrainToParentStartEnd(scope)
    }

    private fun constrainToParentStartEnd(
        scope: ConstrainScope,
    ) {
        // No margin here, so the item sits directly against the guide anchor, unlike
        // ConstrainToGuideWithMargin.
        scope.f().linkTo(guide.c())
        scope.e().linkTo(scope.d().e())
    }
}
