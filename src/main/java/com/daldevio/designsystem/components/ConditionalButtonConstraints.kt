/*
 * Applies a constraint set chosen by which button details are present. The two w.b links to start
 * and end always run. When either details object is non-null, two n.a links to the two guides
 * follow; otherwise a single f.i link from firstGuide to d() follows. On both paths, n and k then
 * receive l.a().
 */
package com.daldevio.designsystem.components

import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.g
import androidx.constraintlayout.compose.i
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.n
import androidx.constraintlayout.compose.w

import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails

class ConditionalButtonConstraints(
    private val start: i.c,
    private val end: i.c,
    private val details: PrimaryButtonDetails?,
    private val textDetails: IButtonDetails?,
    private val firstGuide: g,
    private val secondGuide: g,
) {

    operator fun invoke(scope: f) = scope.run {
        w.b(e(), start, 0.0f, 0.0f, 6, null)
        w.b(c(), end, 0.0f, 0.0f, 6, null)

        // Either object alone is enough: with details null and textDetails set, the guide links
        // still run; only when both are null does the else branch run, and secondGuide is then
        // unused.
        if (details != null || textDetails != null) {
            n.a(f(), firstGuide.c(), 0.0f, 0.0f, 6, null)
            n.a(a(), secondGuide.f(), 0.0f, 0.0f, 6, null)
        } else {
            // No buttons: span from the guide to the parent, biased fully to one side.
            f.i(this, firstGuide.c(), d().c(), 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 60, null)
        }
        // These run after the links of whichever branch was taken.
        n(l.a())
        k(l.a())
    }
}
