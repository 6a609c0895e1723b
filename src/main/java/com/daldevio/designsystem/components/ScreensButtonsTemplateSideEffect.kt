/*
 * Turns the constraint layout scope's current constraint set into a snapshot each time it is
 * invoked; the first invocation seeds both start and end states, and every later one hands the
 * snapshot to whoever reads the channel.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

internal class ScreensButtonsTemplateSideEffect(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val channel: Channel<ConstraintSetSnapshot>,
) : () -> Unit {
    override fun invoke() {
        with(scope) {
            val currentSet = ConstraintSetSnapshot(
                constraintSet = o().clone()
            )
            // The first call seeds both states, later ones send the current constraint set
            if (start.value != null && end.value != null) {
                channel.trySend(currentSet)
            } else {
                start.value = currentSet
                // Both states end up holding the same snapshot instance.
                end.value = start.value
            }
        }
    }
}
