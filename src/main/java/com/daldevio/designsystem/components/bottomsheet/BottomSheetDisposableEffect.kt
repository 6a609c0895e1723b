package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.runtime.DisposableEffectResult

/**
 * A [DisposableEffectResult] that removes the action listener from [BottomSheetHandler] when
 * disposed.
 *
 * @param handler instance of [BottomSheetHandler]
 *
 */
class BottomSheetDisposableEffect constructor(
    private val handler: BottomSheetHandler<*>,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        handler.removeActionListener()
    }
}
