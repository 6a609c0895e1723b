/*
 * Streams a user's non-blank name as Response values by adapting the repository's Rx stream to a
 * Flow, guarding the first value with a timeout and running upstream work on the IO dispatcher.
 */
package com.daldevio.android.core

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.withTimeout
import unnamed.UserRepository

class UserNameUseCase(
        private val userRepository: UserRepository
): FlowUseCase<UserNameUseCase.Request, UserNameUseCase.Response>() {
    class Request(val userId: String) : UseCase.RequestValues
    class Response(val userName: String) : UseCase.ResponseValues

    override fun executeUseCase(requestValues: Request?): Flow<Response> {
        return if (requestValues != null) {
            // Empty values and blank names are dropped before mapping, and a 20-second timeout
            // on the first name gets one retry; later name updates may come at any time.
            userRepository.observeUserName(requestValues.userId)
                    .asFlow()
                    .filter { !it.isEmpty() }
                    .map { it.get() }
                    .filter { it.isNotBlank() }
                    .let { names ->
                        flow {
                            // produceIn starts collecting into a channel owned by this scope, so
                            // the timeout covers only the wait for the first name and the same
                            // channel then feeds the rest.
                            coroutineScope {
                                val values = names.produceIn(this)
                                // If withTimeout throws, retry(1) resubscribes the whole chain
                                // once, including the Rx source, and a second failure reaches the
                                // collector.
                                emit(withTimeout(20.seconds) { values.receive() })
                                emitAll(values)
                            }
                        }
                    }
                    .retry(1)
                    .map(::Response)
                    .flowOn(LocalDispatchers.IO)
        } else {
            // A null request fails only when the flow is collected, not when executeUseCase is
            // called.
            flow {
                throw NullPointerException("No request values passed to the UseCase")
            }
        }
    }
}
