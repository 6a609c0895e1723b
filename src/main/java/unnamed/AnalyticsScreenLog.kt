/*
 * Logs a screen view and, when remote performance monitoring is on, measures the screen while it
 * stays in composition. A lifecycle observer sends the screen event to the repository on
 * ON_CREATE, and a PerformanceMonitor and a Trace named after the screen start together. All of
 * these go to ScreenDisposable, which removes and stops them when the effect ends.
 */
package unnamed

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.perf.metrics.Trace
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import org.koin.compose.koinInject

@Composable
fun AnalyticsScreenLog(
    screenEvent: ScreenEvent,
    lifecycleOwner: LifecycleOwner,
    repository: AnalyticsRepository = koinInject(),
) {
    // Null when the context is not an Activity, which skips performance monitoring below.
    val activity = LocalContext.current as? Activity
    // Keyed on lifecycleOwner, so a new owner disposes the previous observer and trace and starts
    // fresh ones.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                repository.logScreen(screenEvent)
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        var performanceMonitor: PerformanceMonitor? = null
        var screenTrace: Trace? = null
        // Start screen performance trace
        if (FeatureFlags.Remote.isPerformanceMonitoringEnabled && activity?.window != null) {
            performanceMonitor = PerformanceMonitor(activity = activity)
            performanceMonitor.start()
            screenTrace = Trace.create("_st_${screenEvent.screenName}")
            screenTrace.start()
        }
        ScreenDisposable(
            lifecycleOwner = lifecycleOwner,
            observer = lifecycleObserver,
            monitor = performanceMonitor,
            trace = screenTrace,
            event = screenEvent,
        )
    }
}
