/*
 * Turns activity start and stop callbacks into app-wide foreground and background events sent to
 * the AnalyticsLifecycle. resumedCount counts started activities that have not stopped, and
 * isInForeground makes each transition report once. Call register with the Application before
 * activities start.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppForegroundTracker(
    private val sessionController: AnalyticsLifecycle,
) : Application.ActivityLifecycleCallbacks {
    private var resumedCount = 0
    /**
     * Stays true between a start from zero and the stop that brings the count back to zero.
     */
    private var isInForeground = false

    override fun onActivityStarted(activity: Activity) {
        // The check runs before the increment, so only a start from zero counts as entering the
        // foreground.
        onAppForegrounded()
        resumedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        // Decrementing first means only the last stop fires: with two started activities, stops
        // leave 1, then 0 and onBackground.
        resumedCount--
        onAppBackgrounded()
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {}

    override fun onActivityDestroyed(activity: Activity) {}

    fun onAppForegrounded() {
        if (resumedCount == 0 && isInForeground.not()) {
            isInForeground = true
            sessionController.onForeground()
        }
    }

    fun onAppBackgrounded() {
        if (resumedCount == 0 && isInForeground) {
            isInForeground = false
            sessionController.onBackground()
        }
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }
}
