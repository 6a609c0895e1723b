/*
 * Wraps a callback as a BroadcastReceiver, handing every received Intent to it and ignoring the
 * Context.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

public class SystemEventReceiver(
    private val onSystemEvent: (Intent) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        onSystemEvent(intent)
    }
}
