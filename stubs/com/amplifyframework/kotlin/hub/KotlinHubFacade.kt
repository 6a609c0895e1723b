// Stand-in for the Amplify core-kotlin Hub facade: an in-process event stream, fed by the stand-in KotlinAuthFacade.
package com.amplifyframework.kotlin.hub

import com.amplifyframework.hub.HubChannel
import com.amplifyframework.hub.HubEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class KotlinHubFacade internal constructor() {
    private val events = MutableSharedFlow<Pair<HubChannel, HubEvent<*>>>(extraBufferCapacity = 64)

    fun subscribe(channel: HubChannel, filter: (HubEvent<*>) -> Boolean = { true }): Flow<HubEvent<*>> =
        events.filter { it.first == channel && filter(it.second) }.map { it.second }

    internal fun publish(channel: HubChannel, event: HubEvent<*>) {
        events.tryEmit(channel to event)
    }
}
