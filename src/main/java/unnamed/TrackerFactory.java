/*
 * Builds a LifecycleTracker, starts the AnalyticsTracker it exposes, then registers the
 * LifecycleTracker for the application's activity lifecycle callbacks and returns the started
 * tracker.
 */
package unnamed;

import android.app.Application;

public class TrackerFactory {

    public AnalyticsTracker createTracker(Application application) {
        LifecycleTracker trackerTrigger = new LifecycleTracker();
        AnalyticsTracker tracker = trackerTrigger.getTracker();
        tracker.start();
        application.registerActivityLifecycleCallbacks(trackerTrigger);
        return tracker;
    }
}
