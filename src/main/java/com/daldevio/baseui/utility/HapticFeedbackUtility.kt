/*
 * Two composables that trigger confirm haptics. One plays them whenever the view model's request
 * flow turns true, then reports back to the view model. The other plays them once when the
 * lifecycle observer sees ON_CREATE.
 */
package com.daldevio.baseui.utility

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.designsystem.utility.HapticFeedbacks
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal

@Composable
fun HapticFeedbackEventHandler(viewModel: BaseViewModel) {
    val hapticRequested = viewModel.hapticFeedbackRequested.collectAsStateWithLifecycle()
    val hapticFeedback = LocalHapticFeedback.current
    val view = LocalView.current
    // Keyed on the collected value, so the effect restarts only when the request flag changes.
    LaunchedEffect(hapticRequested.value) {
        // Only a value equal to true plays feedback; any other value does nothing.
        if (hapticRequested.value == true) {
            HapticFeedbacks.performHapticFeedbackConfirm(view, hapticFeedback)
            viewModel.hapticFeedbackPerformed()
        }
    }
}

@Composable
fun HapticFeedbackOnLoad() {
    val hapticFeedback = LocalHapticFeedback.current
    val view = LocalView.current
    // The composition's lifecycle owner, imported under the alias AnalyticsLocal.
    val lifecycleOwner = AnalyticsLocal.current

    DisposableEffect(lifecycleOwner) {
        // addObserver replays events up to the current state, so an already-created owner delivers
        // ON_CREATE right after registration.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                HapticFeedbacks.performHapticFeedbackConfirm(view, hapticFeedback)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer when the effect leaves or its key changes stops stale observers
        // from firing again.
        object : DisposableEffectResult {
            override fun dispose() {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
}
