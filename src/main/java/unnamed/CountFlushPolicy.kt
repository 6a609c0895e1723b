/*
 * Adds one to a count for each event passed to updateState, reports a flush once the count reaches
 * the threshold, and reset sets the count back to zero.
 */
package unnamed

import com.segment.analytics.kotlin.core.BaseEvent

class CountFlushPolicy(threshold: Int) : FlushPolicy {
    private var eventCount = 0

    // Thresholds below 1 fall back to 20 events
    private val threshold: Int = if (threshold < 1) {
        20
    } else threshold

    override fun updateState(event: BaseEvent) {
        eventCount += 1
    }

    override fun shouldFlush(): Boolean {
        return eventCount >= threshold
    }

    override fun reset() {
        eventCount = 0
    }
}
