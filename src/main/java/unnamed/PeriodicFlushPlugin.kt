package unnamed

import com.segment.analytics.kotlin.core.Analytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A plugin that periodically flushes Analytics once it has been set up.
 *
 * @param delayInMs the interval in milliseconds between two successive flushes;
 * nothing is flushed when it is not positive
 */
class PeriodicFlushPlugin(val delayInMs: Long) : AnalyticsPlugin {
    private var started = false
    private var job: Job? = null

    override fun setup(analytics: Analytics) {
        // A repeated setup before teardown returns here, so only one loop runs.
        if (started) return
        started = true
        // Flush `analytics` repeatedly until the job is cancelled.
        job = analytics.c().launch(analytics.d()) {
            // A non-positive interval ends the job at once, so o() is never called.
            if (delayInMs <= 0) return@launch

            while (isActive) {
                analytics.o()
                delay(delayInMs)
            }
        }
    }

    override fun enabled(): Boolean = false

    override fun teardown() {
        // Teardown without setup does nothing; after it, setup may launch a new loop.
        if (!started) return
        started = false
        job?.cancel()
    }
}
