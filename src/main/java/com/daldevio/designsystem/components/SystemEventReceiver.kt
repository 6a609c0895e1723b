/*
 * Forwards each received broadcast intent, which may be null, to a callback held in Compose state,
 * ignoring the context argument.
 */
package com.daldevio.designsystem.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State

class SystemEventReceiver(
    private val onSystemEventState: State<(Intent?) -> Unit>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Read the latest callback at receive time
        onSystemEventState.value.invoke(intent)
    }
}
