/*
 * Tracks the diffuser WebSocket connection in a StateFlow and reacts to the data the socket sends.
 * A remote flag picks one of two ways to attach. One is a single-device flow that is retried and
 * reports its own reconnect states. The other is a by-id path with separate jobs for connection
 * state and data. Both paths feed one shared collector, which marks CONNECTED on the opened
 * confirmation and sends records to the fragrance-attached handling. Reaching CONNECTED, or a
 * change in the remote diffuser type list, passes each diffuser the store reports missing to
 * onlineDiffuserState.
 */
package unnamed

import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.entities.DiffuserTypeList
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.websocket.entity.WebSocketData
import com.daldevio.websocket.entity.WebSocketOpenedConfirmation
import com.daldevio.websocket.entity.WebSocketRecord
import com.daldevio.websocket.service.WebSocketClosingByPeerException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch

/**
 * Single source of truth for diffuser connection state.
 */
internal class WebSocketDeviceStateRepository(
    private val homeDiffuserWebSocketDeviceFactory: HomeDiffuserWebSocketDeviceFactory,
    private val homeDiffuserStore: HomeDiffuserConfigurationStore,
    private val userScope: CoroutineScope
) {

    /**
     * Starts at IDLE and is written only by this class; outside code sees it through the read-only
     * views below.
     */
    private val _connectionStateFlow = MutableStateFlow(ConnectionState.IDLE)
    val connectionStateFlow: StateFlow<ConnectionState> = _connectionStateFlow
    val connectionState: ConnectionState? get() = _connectionStateFlow.value

    /**
     * Keyed by diffuserId and set only by attachMultiple, so on the single path it stays empty. If
     * two diffusers share an id, associateBy keeps the later one in sortOrder.
     */
    private var diffusers: Map<String, AttachedDiffuser> = emptyMap()
    /**
     * Kept so the next single attach can cancel the previous connection before starting a new one.
     */
    private var attachHomeDiffuserWebSocketJob: Job? = null
    private var listenStateJob: Job? = null
    private var listenWSDataJob: Job? = null
    private val mutex = ConcurrentInlineMutex()

    // region WebSocket lifecycle

    fun attach(attachedDiffuser: AttachedDiffuser) {
        // Diffusers that are not HomeDiffuser are dropped without any state change.
        if (attachedDiffuser !is HomeDiffuser) return
        userScope.launch(errorHandler()) {
            // attach returns at once, and the work runs under the mutex so that a second attach
            // does not interleave with the first one's cancel and relaunch.
            mutex.withLock { attachLambda(attachedDiffuser) }
        }
    }

    private suspend fun attachLambda(attachedDiffuser: HomeDiffuser) {
        if (FeatureFlags.Remote.isHomeDiffusersWebSocketByIdOn) {
            // On this path attachMultiple returns early while a state listener is still active, so
            // later attaches do nothing until that job ends.
            attachMultiple(listOf(attachedDiffuser))
        } else {
            attachSingle(attachedDiffuser)
        }
    }

    private suspend fun attachSingle(attachedDiffuser: HomeDiffuser) {
        // Waits for the old job to finish cancelling, so its retry logic cannot overwrite the
        // state emitted next.
        attachHomeDiffuserWebSocketJob?.cancelAndJoin()
        _connectionStateFlow.emit(ConnectionState.INITIAL_CONNECTING)
        attachHomeDiffuserWebSocketJob = userScope.launch(errorHandler()) {
            // retryWhen collects the flow again from the start after each failure, and attempt
            // counts from 0.
            connectFlow(attachedDiffuser)
                .retryWhen { cause, attempt ->
                    AppLogger2.d(
                        this@WebSocketDeviceStateRepository,
                        "Web Socket connections issue. Retry attempt: $attempt. Cause: ${cause.message}",
                    )

                    // There are two retry budgets. A peer-closing error is retried at attempts 0,
                    // 1 and 2, each after 500 ms; the fourth such failure gives TIMED_OUT. Any
                    // other error is retried immediately at attempts 0 to 4, and the sixth failure
                    // gives FAILED. When false is returned the error ends the job and errorHandler
                    // logs it.
                    when (cause) {
                        is WebSocketClosingByPeerException -> when {
                            attempt < 3 -> {
                                AppLogger2.d(
                                    this@WebSocketDeviceStateRepository,
                                    "Web Socket connection timed out. Reconnecting...",
                                )
                                _connectionStateFlow.emit(ConnectionState.RECONNECTING)
                                delay(500)
                                true
                            }

                            else -> {
                                _connectionStateFlow.emit(ConnectionState.TIMED_OUT)
                                false
                            }
                        }

                        else -> when {
                            attempt < 5 -> {
                                _connectionStateFlow.emit(ConnectionState.RECONNECTING)
                                true
                            }

                            else -> {
                                _connectionStateFlow.emit(ConnectionState.FAILED)
                                false
                            }
                        }
                    }
                }
                .collect(WebSocketDataCollector())
        }
    }

    // endregion

    // region Multi-diffuser / WS-by-id path

    fun attachMultiple(attachedDiffusers: List<AttachedDiffuser>) {
        // Guards against a second start, and in that case the diffusers map is not replaced
        // either.
        if (listenStateJob?.isActive == true) return
        diffusers = attachedDiffusers.sortedBy { it.sortOrder }.associateBy { it.diffuserId }

        // A plain assignment, because this function does not suspend.
        _connectionStateFlow.value = ConnectionState.INITIAL_CONNECTING
        // wsById is called separately for each job, and each job observes the result of its own
        // call.
        listenStateJob = listenByIdState(homeDiffuserWebSocketDeviceFactory.wsById(attachedDiffusers))
        listenWSDataJob = listenWSData(homeDiffuserWebSocketDeviceFactory.wsById(attachedDiffusers))
    }

    private fun listenByIdState(data: Bearer): Job =
        userScope.launch(errorHandler()) {
            data.observeConnectionState()
                .collectLatest { onByIdConnectionState(it) }
        }

    private fun onByIdConnectionState(state: ConnectionState) {
        // invokeMissingDiffuser only launches a coroutine, which checks for CONNECTED again before
        // acting.
        if (state == ConnectionState.CONNECTED) {
            invokeMissingDiffuser()
        }
        _connectionStateFlow.value = state
    }

    private fun listenWSData(data: Bearer): Job =
        userScope.launch(errorHandler()) {
            // Uses the same collector as the single path, so an opened confirmation here also sets
            // CONNECTED alongside the states that listenByIdState forwards.
            data.connectFlow(true)
                .collect(WebSocketDataCollector())
        }

    /**
     * The remote flag picks the factory method; both are given the same diffuser.
     */
    private suspend fun connectFlow(attachedDiffuser: AttachedDiffuser) = when {
        FeatureFlags.Remote.isKoogMVIUseCasesOn ->
            homeDiffuserWebSocketDeviceFactory.homeDiffuserWebSocketDeviceKoogMvi(attachedDiffuser)
        else ->
            homeDiffuserWebSocketDeviceFactory.homeDiffuserWebSocketDevice(attachedDiffuser)
    }

    // endregion

    // region Diffuser types

    fun observeDiffuserTypes(diffuserTypes: DiffuserTypeList) {
        // Two lists count as the same when every diffuser type has the same enabled flag.
        fun isSameDiffuserTypes(first: DiffuserTypeList, second: DiffuserTypeList): Boolean =
            first.isEnabled(DiffuserType.WALL) == second.isEnabled(DiffuserType.WALL) &&
                first.isEnabled(DiffuserType.WALL_V4) == second.isEnabled(DiffuserType.WALL_V4) &&
                first.isEnabled(DiffuserType.PLUS) == second.isEnabled(DiffuserType.PLUS) &&
                first.isEnabled(DiffuserType.MINI) == second.isEnabled(DiffuserType.MINI) &&
                first.isEnabled(DiffuserType.CAR) == second.isEnabled(DiffuserType.CAR) &&
                first.isEnabled(DiffuserType.CAR_PRO) == second.isEnabled(DiffuserType.CAR_PRO)

        // Each call launches a new, untracked collector. Only WALL, WALL_V4, PLUS, MINI, CAR and
        // CAR_PRO are compared. For example, given a list with WALL on: an emission with WALL on
        // is filtered out; WALL off passes and triggers; a repeated WALL off is dropped as
        // unchanged; WALL on again is filtered out.
        userScope.launch(errorHandler()) {
            FeatureFlags.Remote.observeGetDiffuserTypesList
                .filter { !isSameDiffuserTypes(diffuserTypes, it) }
                .distinctUntilChanged { old, new -> isSameDiffuserTypes(old, new) }
                .collectLatest { onDiffuserTypesChanged() }
        }
    }

    private fun onDiffuserTypesChanged() {
        invokeMissingDiffuser()
    }

    // endregion

    // region State propagation

    private suspend fun getCurrentState(): ConnectionState = connectionStateFlow.first()

    // endregion

    // region Error handling

    private fun errorHandler() = CoroutineExceptionHandler { _, t ->
        AppLogger2.e(this, "Coroutine exception", t)
    }

    // endregion

    // region Web socket data handling

    private fun handleRecord(record: WebSocketRecord) {
        // Acts only when the store has no fragrance attached and the record says there is one; a
        // null record.data counts as not attached.
        if (!homeDiffuserStore.isFragranceAttached && record.data?.isFragranceAttached() == true) {
            // The suspend variant is used only when the by-id flag is on and the store is not
            // switched on; every other case goes to onFragranceAttached(null).
            if (!homeDiffuserStore.isSwitchedOn && FeatureFlags.Remote.isHomeDiffusersWebSocketByIdOn) {
                onFragranceAttachedSuspend()
            } else {
                onFragranceAttached(null)
            }
        }
    }

    private fun invokeMissingDiffuser() {
        userScope.launch {
            // first() on a StateFlow returns its current value at once.
            if (getCurrentState() == ConnectionState.CONNECTED) {
                // Missing ids are worked out against the keys from attachMultiple, and each one
                // gets its own onFragranceAttached launch.
                homeDiffuserStore.getMissingDiffusers(diffusers.keys)
                    .forEach { onFragranceAttached(it) }
            }
        }
    }

    /**
     * Only called here with no argument, so diffuser is null. onConnected runs with the current
     * state only when the factory returns a non-null result whose onConnected is non-null.
     */
    private fun onFragranceAttachedSuspend(diffuser: HomeDiffuser? = null) {
        userScope.launch {
            homeDiffuserWebSocketDeviceFactory.onlineDiffuserStateFirst(
                diffuser
            )?.onConnected?.invoke(getCurrentState())
        }
    }

    /**
     * Runs in the background, and the result of onlineDiffuserState is ignored.
     */
    private fun onFragranceAttached(diffuserId: String?) {
        userScope.launch {
            homeDiffuserWebSocketDeviceFactory.onlineDiffuserState(
                diffuserId,
            )
        }
    }

    // endregion

    private inner class WebSocketDataCollector : FlowCollector<WebSocketData> {
        /**
         * A new collector is made for each collect call. It keeps no state of its own and writes
         * to the repository's flow.
         */
        override suspend fun emit(value: WebSocketData) = when (value) {
            WebSocketOpenedConfirmation -> _connectionStateFlow.emit(ConnectionState.CONNECTED)
            is WebSocketRecord -> handleRecord(value)
        }
    }
}
