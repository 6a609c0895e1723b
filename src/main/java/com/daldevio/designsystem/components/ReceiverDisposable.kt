/*
 * Unregisters the given receiver from the given context when Compose disposes the effect that
 * returned it.
 */
package com.daldevio.designsystem.components

import android.content.BroadcastReceiver
import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class ReceiverDisposable(
    private val context: Context,
    private val receiver: BroadcastReceiver
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(receiver)
    }
}
