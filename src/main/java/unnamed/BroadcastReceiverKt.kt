/*
 * Registers a SystemEventReceiver for one action while this composable is in composition and
 * unregisters it on disposal. Each broadcast goes to the latest onSystemEvent lambda.
 */
package unnamed

import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
public fun BroadCastReceiver(
    systemAction: String,
    onSystemEvent: (Intent) -> Unit
) {
    val context = LocalContext.current
    // A new lambda takes effect without re-registering, because only context and systemAction
    // restart the effect.
    val currentOnSystemEvent by rememberUpdatedState(onSystemEvent)

    DisposableEffect(context, systemAction) {
        val intentFilter = IntentFilter(systemAction)
        val receiver =
            SystemEventReceiver { systemEvent ->
                currentOnSystemEvent.invoke(systemEvent)
            }

        context.registerReceiver(receiver, intentFilter)

        // Without unregistering, the receiver would stay registered after the composable leaves or
        // its keys change.
        onDispose {
            context.unregisterReceiver(receiver)
        }
    }
}
