/*
 * Supplies the analytics Storage by building a StoragePlugin from the event store, write key and
 * IO dispatcher, ignoring the analytics and application arguments.
 */
package unnamed

import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.Storage

object StoragePluginFactory : PluginFactory {
    override fun createPlugin(
        analytics: Analytics,
        store: EventStore,
        writeKey: String,
        ioDispatcher: IoDispatcher,
        application: Any
    ): Storage =
        StoragePlugin(store, writeKey, ioDispatcher)
}
