/*
 * Holds a four-step sheet's observable state and forwards commands: show and hide go to the
 * setVisible callback, and snapTo calls whatever function snapToState holds when it runs.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

class FourStepModalBottomSheetStateWrapper(
    val initialState: BottomSheetSnapState,
    val currentState: MutableState<BottomSheetSnapState>,
    val isVisible: MutableState<Boolean>,
    private val setVisible: (Boolean) -> Unit,
    internal val snapToState: MutableState<(BottomSheetSnapState) -> Unit>,
    internal val animationSpec: AnimationSpec<Float> = spring(
        dampingRatio = Spring.DampingRatioNoBouncy,
        stiffness = Spring.StiffnessMedium
    )
) {
    fun snapTo(state: BottomSheetSnapState) {
        // The function is read at call time, so a replacement stored in snapToState is used from
        // the next call on.
        snapToState.value(state)
    }

    fun show() {
        setVisible(true)
    }

    fun hide() {
        setVisible(false)
    }
}
