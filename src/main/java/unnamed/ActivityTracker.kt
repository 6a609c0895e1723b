/*
 * Keeps a weak reference to the activity that last resumed, and a paused flag, by registering this
 * singleton as the application's lifecycle callbacks. Callers register it with an Application
 * once, then add listeners. Each resume updates the flag and notifies listeners if the activity
 * differs from the stored one. A resume that follows a creation from saved state also triggers
 * onActivityRestored. Unregistering clears the reference and leaves the tracker reporting paused.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ActivityTracker : Application.ActivityLifecycleCallbacks {

    interface ActivityListener {
        fun onActivityChanged(activity: Activity)
        fun onActivityRestored(activity: Activity)
    }

    /**
     * Weak, so the tracker does not keep a finished activity in memory; get() yields null once it
     * is collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * A set, so adding the same listener twice notifies it only once.
     */
    private val listeners: MutableSet<ActivityListener> = HashSet()
    private var isPaused: Boolean = false
    /**
     * Set by any creation with saved state and cleared after the next resume delivers
     * onActivityRestored.
     */
    private var restoredFromBundle: Boolean = false

    fun getCurrentActivity(): Activity? {
        return currentActivityRef?.get()
    }

    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isPaused(): Boolean = isPaused

    fun unregisterCallbacks(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        currentActivityRef = null
        isPaused = true
    }

    fun addListener(listener: ActivityListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ActivityListener) {
        listeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A null bundle means a fresh start, so it leaves the flag untouched.
        if (savedInstanceState != null) {
            restoredFromBundle = true
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        isPaused = true
    }

    override fun onActivityResumed(activity: Activity) {
        isPaused = false
        // A collected reference reads as null, so the next resume after collection counts as a
        // change and notifies listeners.
        if (activity != getCurrentActivity()) {
            currentActivityRef = WeakReference(activity)
            listeners.forEach { it.onActivityChanged(activity) }
        }
        // The flag is not tied to one activity, so whichever activity resumes next receives the
        // restore call, exactly once.
        if (restoredFromBundle) {
            listeners.forEach { it.onActivityRestored(activity) }
            restoredFromBundle = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
