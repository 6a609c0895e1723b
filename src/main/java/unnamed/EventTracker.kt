package unnamed

import com.segment.analytics.kotlin.core.AliasEvent
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.BaseEvent
import com.segment.analytics.kotlin.core.GroupEvent
import com.segment.analytics.kotlin.core.ScreenEvent

/**
 * Event plugin that passes alias, group and screen events through unchanged
 * and does nothing on reset or flush unless an implementation overrides them.
 */
interface EventTracker : EventPlugin {

    /**
     * Only forwards to the default, so implementers can override it without losing the base setup.
     */
    override fun attach(analytics: Analytics) {
        super.attach(analytics)
    }

    /**
     * Returning the payload rather than null keeps the event moving to later plugins.
     */
    fun alias(payload: AliasEvent): BaseEvent {
        return payload
    }

    fun screen(payload: ScreenEvent): BaseEvent {
        return payload
    }

    fun group(payload: GroupEvent): BaseEvent {
        return payload
    }

    /**
     * Reset and flush do nothing unless an implementation overrides them.
     */
    fun reset() {}

    fun flush() {}
}
