/*
 * Turns connection-state booleans from NetworkStateObserver into a flow of NetworkStateResponse
 * values, each holding the result of a fresh NetworkUtility.isOnline() check rather than the
 * observed boolean. A lost connection waits the request's delay before checking, while a restored
 * one checks at once. transformLatest cancels any pending check when a newer state arrives, and
 * all upstream work runs on LocalDispatchers.IO.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx3.asFlow
import org.koin.core.annotation.Factory

@Factory
class ObserveNetworkStateUseCase(private val networkStateObserver: NetworkStateObserver) : FlowUseCase<ObserveNetworkStateUseCase.NetworkStateRequest, ObserveNetworkStateUseCase.NetworkStateResponse>(),
    Loggable {

    override val domain = Domain.MOBILE
    override val fileName = "ObserveNetworkStateUseCase"

    override fun executeUseCase(requestValues: NetworkStateRequest?): Flow<NetworkStateResponse> {
        // A null request falls back to the 3000 ms default.
        val networkDelay = requestValues?.delayMillis ?: DEFAULT_NETWORK_CHANGE_DELAY
        return networkStateObserver.observeNetworkConnectionState().asFlow()
            .transformLatest { connectionState ->
                // Don't delay for true states
                val delay = if(!connectionState) {
                    networkDelay
                } else {
                    0L
                }

                // Example: false arrives, then true 1 s later; the 3 s wait from false is
                // cancelled, and only the immediate check for true is emitted.
                emitAll(flow {
                    // A zero or negative delay skips waiting entirely.
                    if(delay > 0) {
                        delay(delay)
                    }
                    emit(NetworkUtility.isOnline())
                })
            }
            .map { NetworkStateResponse(it) }
            .flowOn(LocalDispatchers.IO)
    }

    // When the network is changed - a significant delay might pass. Allow system to check for a new network/Ip
    class NetworkStateRequest(val delayMillis: Long = DEFAULT_NETWORK_CHANGE_DELAY) : UseCase.RequestValues

    class NetworkStateResponse(val connected: Boolean) : UseCase.ResponseValues


    companion object {
        private const val DEFAULT_NETWORK_CHANGE_DELAY = 3000L
    }
}
