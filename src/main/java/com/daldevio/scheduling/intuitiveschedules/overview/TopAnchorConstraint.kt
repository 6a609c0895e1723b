package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.w
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Constrains a reference against the provided [anchor], keeping [margin] from it.
 *
 * @property anchor The [g] the reference is linked to.
 * @property margin The [Dp] spacing kept from the anchor.
 */
class TopAnchorConstraint(
  private val anchor: g,
  private val margin: Dp
) : (f) -> Unit {
    /**
     * The first link uses zero margins. Only the link to anchor applies margin, with 0.dp used
     * when the anchor is gone.
     */
    override fun invoke(constrainAs: f) {
        w.b(constrainAs.e(), constrainAs.d().e(), 0f, 0f, 6, null)
        constrainAs.c().a(anchor.e(), margin, 0.dp)
        constrainAs.n(l.Companion.a())
    }
}
