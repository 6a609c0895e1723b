/*
 * Starts and stops context tracking through ContextTracking for a weakly held app context, and
 * only when TrackingEnvironment reports support. The app launch and close callbacks do nothing.
 */
package unnamed

import android.content.Context
import java.lang.ref.Reference
import java.lang.ref.WeakReference

internal class AppContextLifecycleListener(
    appContext: Context,
    private val internalLogger: InternalLogger
) : AppStateListener {
    /**
     * The listener holds the context only weakly. Once the context is collected, both tracking
     * calls quietly do nothing.
     */
    private val appContextRef: Reference<Context> = WeakReference(appContext)

    override fun startTracking() {
        val context = appContextRef.get()
        if (context != null && TrackingEnvironment.isSupported()) {
            ContextTracking.start(context, internalLogger)
        }
    }

    override fun stopTracking() {
        val context = appContextRef.get()
        if (context != null && TrackingEnvironment.isSupported()) {
            ContextTracking.stop(context, internalLogger)
        }
    }

    override fun onAppLaunched() {
    }

    override fun onAppClosed() {
    }
}
