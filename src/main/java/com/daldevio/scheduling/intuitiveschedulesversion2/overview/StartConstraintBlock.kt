package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.w

/**
* Constrain block that links the element to its parent and to [anchor] with [margin].
*/
public class StartConstraintBlock(
  private val anchor: g,
  private val margin: Dp,
) : ((f) -> Unit) {
    public override fun invoke(it: f): Unit {
                        w.b(it.e(), it.d().e())
        // The margin applies on one side only, and the other offset stays 0.dp.
        it.c().a(anchor.e(), margin, 0.dp)
        it.n(l.a())
    }
}
