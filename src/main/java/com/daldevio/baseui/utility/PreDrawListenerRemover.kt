/*
 * Removes a pre-draw listener from a view's tree observer when a Compose disposable effect is
 * disposed.
 */
package com.daldevio.baseui.utility

import android.view.View
import android.view.ViewTreeObserver

import androidx.compose.runtime.DisposableEffectResult

class PreDrawListenerRemover(  private val view: View,
    private val listener: ViewTreeObserver.OnPreDrawListener
) : DisposableEffectResult {
    override fun dispose() {
        view.viewTreeObserver.removeOnPreDrawListener(listener)
    }
}
