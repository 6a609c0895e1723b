/*
 * Receives each tracked event from the flow, clears the session cache, then records the event in
 * the event store.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(
    private val seldevel: Seldevel
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: Event) {
        val eventStore = seldevel.getDataStore()
        seldevel.clearCache()
        eventStore.record(null, event)
    }
}
