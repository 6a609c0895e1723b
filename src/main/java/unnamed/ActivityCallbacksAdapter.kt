package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * A convenience class to extend when you only want to listen for a subset
 * of all the Activity lifecycle callbacks. This implements all methods in the Application.ActivityLifecycleCallbacks interface
 * but does nothing. All methods are empty.
 */
abstract class ActivityCallbacksAdapter : Application.ActivityLifecycleCallbacks {
    /**
     * bundle is null when the activity starts fresh, and non-null when it is recreated from saved
     * state.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
