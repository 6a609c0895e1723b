/*
 * Turns per-activity lifecycle events into app-wide callbacks by counting started and resumed
 * activities and reporting only the moves between zero and one. Two flags record whether the app
 * is paused or stopped, so each edge is reported once; both start true, so the first start and the
 * first resume fire their callbacks.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ForegroundTracker(
    private val callback: Callback
): Application.ActivityLifecycleCallbacks {
    interface Callback {
        fun onStopped()
        fun onStarted()
        fun onResumed()
        fun onPaused()
    }

    private val resumedCount: AtomicInteger = AtomicInteger(0)
    private val startedCount: AtomicInteger = AtomicInteger(0)
    private val pausedFlag: AtomicBoolean = AtomicBoolean(true)
    private val stoppedFlag: AtomicBoolean = AtomicBoolean(true)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // No-op
    }

    override fun onActivityDestroyed(activity: Activity) {
        // No-op
    }

    override fun onActivityPaused(activity: Activity) {
        val resumed = resumedCount.decrementAndGet()
        // getAndSet reports a pause only if the app was not already paused; e.g. the resumed count
        // going from 1 to 0 fires onPaused, and a following resume back to 1 fires onResumed.
        if (resumed == 0 && !pausedFlag.getAndSet(true)) {
            callback.onPaused()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val resumed = resumedCount.incrementAndGet()
        if (resumed == 1 && pausedFlag.getAndSet(false)) {
            callback.onResumed()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // No-op
    }

    override fun onActivityStarted(activity: Activity) {
        val started = startedCount.incrementAndGet()
        if (started == 1 && stoppedFlag.getAndSet(false)) {
            callback.onStarted()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val started = startedCount.decrementAndGet()
        // Stop is reported only after a pause, and the flag is set afterwards so that the next
        // start fires onStarted.
        if (started == 0 && pausedFlag.get()) {
            callback.onStopped()
            stoppedFlag.set(true)
        }
    }
}
