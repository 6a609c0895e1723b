/*
 * Registers this BroadcastReceiver as not exported on API 26 and above and records registration in
 * an atomic flag, so unregister reaches the platform at most once per registration.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import java.util.concurrent.atomic.AtomicBoolean

abstract class ReceiverRegistrar : BroadcastReceiver() {
    @JvmField
    val registered = AtomicBoolean(false)

    fun register(context: Context, filter: IntentFilter): Intent? {
        val intent = when {
            Build.VERSION.SDK_INT >= 33 -> {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
            }
            // API 26 to 32 use the flags overload of registerReceiver and get the companion
            // constant instead of Context.RECEIVER_NOT_EXPORTED.
            Build.VERSION.SDK_INT >= 26 -> {
                context.registerReceiver(this, filter, RECEIVER_NOT_EXPORTED_COMPAT)
            }
            else -> {
                context.registerReceiver(this, filter)
            }
        }
        registered.set(true)
        return intent
    }

    fun unregister(context: Context) {
        // compareAndSet lets only one caller through, so a repeat or concurrent call, or one made
        // before register, does nothing.
        if (registered.compareAndSet(true, false)) {
            context.unregisterReceiver(this)
        }
    }

    companion object {
        const val RECEIVER_NOT_EXPORTED_COMPAT: Int = 0x4
    }
}
