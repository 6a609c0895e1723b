package unnamed

import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.BaseEvent
import com.segment.analytics.kotlin.core.Settings
import org.json.JSONException

interface EventPlugin {
    val type: PlugInType

    enum class PlugInType {
        Before,
        Enrichment,
        Destination,
        After,
        Utility,
    }

    enum class UpdateType { Initial, Refresh}

    /**
     * The default only hands the instance to setAnalytics, so an override that skips this call
     * never passes it on.
     */
    fun attach(analytics: Analytics) {
        setAnalytics(analytics)
    }

    // Returns the event unchanged unless a plugin overrides it.
    @Throws(JSONException::class)
    fun process(event: BaseEvent): BaseEvent? {
        return event
    }
    /**
     * Invoked with the settings on initial loading and on refresh.
     * Does nothing by default.
     */
    fun update(settings: Settings, type: UpdateType) {
    }

    /**
     * Implementers keep the instance that attach passes in.
     */
    fun setAnalytics(analytics: Analytics)
    fun getAnalytics(): Analytics
}
