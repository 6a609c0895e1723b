/*
 * Listens for one system broadcast action while this composable is in composition, and unregisters
 * the receiver when it leaves.
 */
package com.daldevio.designsystem.components

import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun BroadCastReceiver(
    systemAction: String,
    onSystemEvent: (Intent?) -> Unit,
) {
    val context = LocalContext.current

    // Lets the receiver always call the newest callback without re-registering on recomposition.
    val currentOnSystemEvent = rememberUpdatedState(onSystemEvent)
    // Unregisters and registers again only when the context or the action changes.
    DisposableEffect(context, systemAction) {
        val intentFilter = IntentFilter(systemAction)
        val broadcast = SystemEventReceiver(onSystemEventState = currentOnSystemEvent)
        context.registerReceiver(broadcast, intentFilter)
        ReceiverDisposable(context, broadcast)
    }
}
