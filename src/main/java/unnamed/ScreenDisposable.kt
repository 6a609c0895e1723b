/*
 * Tears down what AnalyticsScreenLog set up when its effect leaves composition. The lifecycle
 * observer is always removed, while the frame monitor and trace are stopped only when both exist.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.perf.metrics.Trace
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e

class ScreenDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val monitor: PerformanceMonitor?,
    private val trace: Trace?,
    private val event: ScreenEvent,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)

        // Both are null together when monitoring was skipped at start.
        if (monitor != null && trace != null) {
            val result = monitor.stop()
            if (result.isAvailable()) {
                ScreenTraces.addFrameCounters(trace, result.get())
            } else {
                Logger.e(
                    Domain.DESIGNSYSTEM,
                    "AnalyticsScreenLog",
                    "Unable to record trace for '${event.screenName}'",
                )
            }
            // Runs after the counters are added, and also when none were, so a started trace is
            // always ended.
            trace.stop()
        }
    }
}
