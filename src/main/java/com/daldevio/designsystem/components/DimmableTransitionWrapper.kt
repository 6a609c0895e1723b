/*
 * Wraps screen content and lays a black overlay over it once the content calls the dim callback it
 * is handed. The flag is animated to an alpha of 0.6 or 0 over 300 ms. A lifecycle observer clears
 * the flag whenever the owner reaches ON_START, so coming back to the screen fades the dim out.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

@Composable
fun DimmableTransitionWrapper(
    content: @Composable (onDimTap: () -> Unit) -> Unit
) {
    // Kept with rememberSaveable, so it survives recreation; only the ON_START observer below sets
    // it back to false.
    var isDimmed by rememberSaveable { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current

    // Observe lifecycle to reset dim when the screen starts again
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                isDimmed = false
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose, or when lifecycleOwner changes, stops an old observer
        // from writing to this state.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Animate dim alpha: On when isDimmed = true, Off otherwise
    val dimAlpha by animateFloatAsState(
        targetValue = when {
            isDimmed -> 0.6f
            else -> 0f
        },
        animationSpec = tween(300),
        label = "dimAlpha"
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Main content, given a callback that turns the dim on
        content {
            isDimmed = true
        }

        // Dim overlay
        if (dimAlpha > 0f) {
            // Only composed while alpha is above zero, so once the fade-out ends nothing is drawn
            // over the content.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = dimAlpha))
            )
        }
    }
}
