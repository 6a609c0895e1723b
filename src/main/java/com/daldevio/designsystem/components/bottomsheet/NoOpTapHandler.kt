package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Tap handler that consumes taps without doing anything.
 */
object NoOpTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // An empty onTap still consumes the tap, so content behind this never receives it.
        detectTapGestures { /* Intentional no-op: absorbs taps */ }
    }
}
