/*
 * Shows the composable that a map assigns to the current ScreenState. The state comes from the
 * controller's flow, collected with lifecycle awareness. Content switches with fades, or instantly
 * when animation is off.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun StatefulComposeLayout(
    stateController: ScreenStateController,
    stateContents: Map<ScreenState, @Composable () -> Unit>,
    animated: Boolean = true, // Default to true
) {
    val screenState by stateController.screenState.collectAsStateWithLifecycle()

    // Every state the controller can emit needs a map entry, or composition throws here.
    if (!stateContents.containsKey(screenState)) {
        throw IllegalStateException("Unsupported screen state - $screenState")
    }

    // Each entry is visited on every recomposition. When animated, the outgoing content fades out
    // while the new one fades in, so both can briefly show together.
    stateContents.forEach { (state, content) ->
        val isVisible = state == screenState
        if (animated) {
            AnimatedVisibility(
                visible = isVisible ,
                enter = fadeIn(),
                exit = fadeOut(),
            ) { content() }
        } else {
            if (isVisible) content()
        }
    }
}
