/*
 * Keeps a list of online mini diffuser companions in a StateFlow and turns taps on a bay's timer
 * button into device commands. startDiffusersDataObservation feeds use-case results into the UI
 * state and starts one collector on a shared command queue. Taps emit TimerCommand or
 * DefaultBayCommand onto that queue, and the collector hands each one to requestTimerChange or
 * requestDefaultControllerBayChange. Those methods run the Wifi use cases and mark the bay as busy
 * through setTimerStartStopProgress. The timer duration comes from a remote feature flag that is
 * collected from init; while it is still -1, start taps are ignored.
 */
package com.daldevio.android.minidiffusercompanion

import android.app.Application
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanion
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanionBay
import com.daldevio.datasources.usecase.ObserveMiniDiffuserCompanionListDataUseCase
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber

@KoinViewModel
class MiniDiffuserCompanionViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    companion object {
        /**
         * Task key for the list observation started by startDiffusersDataObservation.
         */
        private const val OBSERVE_MINI_DIFFUSER_COMPANION_DATA_CALL_TYPE: String =
            "com.daldevio.android.experiment.call_type.observe_mini_diffuser_companion_data_call_type"

        /**
         * Task key for the queue collector; subscribeToTimerChangeCommandsQueue checks it with
         * isRunning so only one collector runs at a time.
         */
        private const val OBSERVE_MINI_DIFFUSER_CONTROL_COMMANDS_QUEUE_CALL_TYPE: String =
            "com.daldevio.android.call_type.observe_mini_diffuser_control_commands_queue"
    }

    override val domain = Domain.DEVICECONTROL
    override val fileName = "MiniDiffuserCompanionViewModel"

    /**
     * Koin's inject() resolves these lazily, on first access rather than at construction.
     */
    private val observeMiniDiffuserCompanionListDataUseCase: ObserveMiniDiffuserCompanionListDataUseCase by inject()
    private val tuneDefaultActiveBayUseCase: TuneDefaultActiveBayWifiUseCase by inject()
    private val tuneTimerUseCase: TuneTimerWifiUseCase by inject()
    private val userSessionManager: UserSessionManager by inject()

    /**
     * -1 means the feature flag has not delivered a duration yet; onStartStopTimer checks for it.
     * Any other value is added to the start time as seconds.
     */
    private var timerDurationValue: Int = -1

    /**
     * Has no replay and no buffer, so a command emitted while no collector is subscribed is
     * dropped rather than stored. Commands only take effect after
     * subscribeToTimerChangeCommandsQueue has started collecting.
     */
    private val _controlCommandsQueue = MutableSharedFlow<MiniDiffuserCompanionCommand>()
    /**
     * Orders companions by ascending diffuserPosition.
     */
    private val devicePositionComparator: Comparator<MiniDiffuserCompanion> =
        compareBy { it.diffuserPosition }

    private val _miniDiffuserCompanionListUiState: MutableStateFlow<MiniDiffuserCompanionListUiState> =
        MutableStateFlow(MiniDiffuserCompanionListUiState())
    /**
     * Read-only view for the UI; all writes go through the private mutable flow.
     */
    val miniDiffuserCompanionListUiState: StateFlow<MiniDiffuserCompanionListUiState> =
        _miniDiffuserCompanionListUiState.asStateFlow()

    init {
        // Starts at construction so a duration is usually known before the first tap.
        collectTimerDuration()
    }

    private fun collectTimerDuration() {
        // Launched on viewModelScope rather than through taskManager, so it runs until the
        // ViewModel is cleared.
        viewModelScope.launch {
            FeatureFlags.Remote.miniDiffuserTimerDuration.collect {
                // Each flag emission overwrites the previous one, so the latest value wins.
                timerDurationValue = it
            }
        }
    }

    /**
     * Only wraps the request in a DefaultBayCommand and queues it; turnOn is mapped to a bay type
     * later, in requestDefaultControllerBayChange.
     */
    private fun onChangeDefaultController(
        isOn: Boolean,
        diffuserBayType: DiffuserBayType,
        diffuserID: String
    ) {
        val command = DefaultBayCommand(
            diffuserId = diffuserID,
            bayType = diffuserBayType,
            turnOn = isOn
        )
        // emit is a suspend call and waits for the collector, so it runs in its own task instead
        // of blocking the caller.
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            _controlCommandsQueue.emit(command)
        }
    }

    /**
     * Updates the UI list for mini diffuser companions based on the use case output.
     * Keeps only online diffusers, ordered using [devicePositionComparator].
     */
    private suspend fun onNewDiffuserListData(
        result: ObserveMiniDiffuserCompanionListDataUseCase.CompanionListResponse
    ) {
        // Disconnected responses are ignored, and the list already shown stays unchanged.
        if (!result.connected) {
            return
        }

        // When no user is signed in, the data is dropped and the state is left as is.
        if (userSessionManager.isSignedIn()) {
            Timber.d(this, "Observe mini diffuser companion list data received: ${result.diffusers} ")
            // Sorting then filtering keeps the order. Example: positions 2 (online), 0 (offline),
            // 1 (online) give the list [1, 2].
            val sortedList = result.diffusers.sortedWith(devicePositionComparator).filter { it.isDiffuserOnline }
            // Builds a fresh state from this list alone, so any other fields of the previous state
            // go back to their defaults.
            _miniDiffuserCompanionListUiState.update {
                MiniDiffuserCompanionListUiState(
                    diffusers = sortedList
                )
            }
        }
    }

    /**
     * Queues a timer command for the specified bay.
     * Calculates the current time in seconds and adds the configured duration.
     */
    private fun onStartTimer(
        diffuserID: String,
        selectedMiniDiffuserCompanionBay: MiniDiffuserCompanionBay
    ) {
        val bayIntensity = selectedMiniDiffuserCompanionBay.bayIntensity
        // Epoch seconds with the milliseconds truncated: 1,000,999 ms becomes 1,000 s. With a
        // duration of 600, end becomes 1,600.
        val currentStartTimeSeconds = System.currentTimeMillis() / 1000
        // Reached only when timerDurationValue is not -1, which onStartStopTimer checks first.
        val endTimeSeconds = currentStartTimeSeconds + timerDurationValue

        val command = TimerCommand(
            diffuserId = diffuserID,
            start = currentStartTimeSeconds,
            end = endTimeSeconds,
            bayType = selectedMiniDiffuserCompanionBay.bayType,
            intensity = bayIntensity
        )
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            _controlCommandsQueue.emit(command)
        }
    }

    /**
     * Stops or toggles the active state for the specified bay.
     */
    private fun onStopTimer(
        selectedMiniDiffuserCompanionBay: MiniDiffuserCompanionBay,
        diffuserID: String
    ) {
        // Checks the timer-update key, not the default-bay key. While a timer start is in flight,
        // stop taps are ignored entirely.
        if (taskManager.isRunning("com.daldevio.android.call_type.update_timer")) return
        val bayType = selectedMiniDiffuserCompanionBay.bayType
        // An active bay is sent turnOn = false, which later becomes DiffuserBayType.NONE; an
        // inactive bay is sent turnOn = true.
        if (selectedMiniDiffuserCompanionBay.isActive) {
            onChangeDefaultController(
                isOn = false,
                diffuserBayType = bayType,
                diffuserID = diffuserID
            )
        } else {
            onChangeDefaultController(
                isOn = true,
                diffuserBayType = bayType,
                diffuserID = diffuserID
            )
        }
    }

    /**
     * Executes the default bay update task and observes the result.
     */
    private fun requestDefaultControllerBayChange(command: DefaultBayCommand) {
        // A command that arrives while an earlier default-bay update is still running is
        // discarded, not queued.
        if (taskManager.isRunning("com.daldevio.android.call_type.update_default_bay")) return

        taskManager.launch("com.daldevio.android.call_type.update_default_bay") {
            val diffuserID = command.diffuserId
            val bayType = command.bayType
            // turnOn false sends NONE, which asks the device to clear its default active bay
            // instead of naming one.
            val requestValues = TuneDefaultActiveBayWifiUseCase.DefaultActiveBayRequestValues(
                deviceId = command.diffuserId,
                bayType = if (command.turnOn) command.bayType else DiffuserBayType.NONE,
            )
            // With collectLatest, a new emission cancels any block still running for the previous
            // one. InProgress marks the bay busy, and Value or Fail clear the mark, so the button
            // is released on both outcomes.
            tuneDefaultActiveBayUseCase.run(requestValues).collectLatest { taskResponse ->
                when (taskResponse) {
                    is InProgress -> setTimerStartStopProgress(
                        diffuserId = diffuserID,
                        bayType = bayType,
                        inProgress = true
                    )

                    is Value -> {
                        setTimerStartStopProgress(
                            diffuserId = diffuserID,
                            bayType = bayType,
                            inProgress = false
                        )
                        Timber.d(this, "Stop mini diffuser companion list timer success. diffuserID: $diffuserID, bayType: $bayType ")
                        // Haptic feedback follows success only; a failure is just logged.
                        requestHapticFeedback()
                    }

                    is Fail -> {
                        setTimerStartStopProgress(
                            diffuserId = diffuserID,
                            bayType = bayType,
                            inProgress = false
                        )
                        Timber.e(
                            this,
                            "Stop mini diffuser companion list timer error. $diffuserID, bayType: $bayType",
                            taskResponse.throwable
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends command to start timer and observes the result.
     */
    private fun requestTimerChange(command: TimerCommand) {
        // As with the default-bay path, a second timer command is dropped while one is in flight.
        if (taskManager.isRunning("com.daldevio.android.call_type.update_timer")) return

        taskManager.launch("com.daldevio.android.call_type.update_timer") {
            val diffuserID = command.diffuserId
            val bayType = command.bayType

            val diffuserTimer = DiffuserTimer(
                startTime = command.start,
                endTime = command.end,
                bayType = bayType,
                fragranceIntensity = command.intensity
            )
            // repeating = false sends a one-shot timer covering start to end.
            val requestValues = TuneTimerWifiUseCase.TuneTimerRequest(
                deviceId = command.diffuserId,
                timer = diffuserTimer,
                repeating = false
            )
            tuneTimerUseCase.run(requestValues).collectLatest { taskResponse ->
                when (taskResponse) {
                    is InProgress -> setTimerStartStopProgress(
                        diffuserId = diffuserID,
                        bayType = bayType,
                        inProgress = true
                    )

                    is Value -> {
                        // On this path the haptic fires before the progress mark is cleared, which
                        // is the reverse of the default-bay path.
                        requestHapticFeedback()
                        setTimerStartStopProgress(
                            diffuserId = diffuserID,
                            bayType = bayType,
                            inProgress = false
                        )
                        Timber.d(this, "Start mini diffuser companion list timer success. diffuserID: $diffuserID, bayType: $bayType ")
                    }

                    is Fail -> {
                        setTimerStartStopProgress(
                            diffuserId = diffuserID,
                            bayType = bayType,
                            inProgress = false
                        )
                        Timber.e(
                            this,
                            "Start mini diffuser companion list timer error. $diffuserID, bayType: $bayType",
                            taskResponse.throwable
                        )
                    }
                }
            }
        }
    }

    /**
     * Marks the start/stop button for the specified diffuser bay as in-progress or completed.
     */
    fun setTimerStartStopProgress(
        diffuserId: String,
        bayType: DiffuserBayType,
        inProgress: Boolean
    ) {
        // copy keeps every other state field and replaces only the diffusers list. The updater
        // gets the current list plus the diffuserId and bayType it should mark.
        _miniDiffuserCompanionListUiState.update { currentState ->
            currentState.copy(
                diffusers = DiffuserListProgressUpdater.updateBayProgress(
                    currentDiffusers = currentState.diffusers,
                    diffuserID = diffuserId,
                    bayType = bayType,
                    isInProgress = inProgress
                )
            )
        }
    }

    private fun subscribeToTimerChangeCommandsQueue() {
        // The guard stops repeated calls to startDiffusersDataObservation from adding more
        // collectors that would each run the same command.
        if (taskManager.isRunning(OBSERVE_MINI_DIFFUSER_CONTROL_COMMANDS_QUEUE_CALL_TYPE)) return

        taskManager.launch(
            callType = OBSERVE_MINI_DIFFUSER_CONTROL_COMMANDS_QUEUE_CALL_TYPE,
            coroutineDispatcher = LocalDispatchers.IO
        ) {
            // This collection never completes on its own; it lasts until the task is disposed.
            // Each request method starts its own task and returns at once, so the collector is
            // free for the next command.
            _controlCommandsQueue
                .onEach { command ->
                    when (command) {
                        is TimerCommand -> requestTimerChange(command)
                        is DefaultBayCommand -> requestDefaultControllerBayChange(command)
                    }
                }.collect()
        }
    }

    fun startDiffusersDataObservation() {
        // The observation runs as a task under its call type, and collectLatest drops work for an
        // older response when a newer one arrives.
        taskManager.executeSafely(callType = OBSERVE_MINI_DIFFUSER_COMPANION_DATA_CALL_TYPE) {
            observeMiniDiffuserCompanionListDataUseCase.run().collectLatest { response ->
                response
                    .onProgress {
                        // nothing to react for progress
                    }
                    .onValue { result: ObserveMiniDiffuserCompanionListDataUseCase.CompanionListResponse ->
                        onNewDiffuserListData(result)
                    }
                    .onFail { throwable ->
                        Timber.e(this, "Observe mini diffuser companion list data error", throwable)
                        // On failure the list is cleared to the empty default state.
                        _miniDiffuserCompanionListUiState.update { MiniDiffuserCompanionListUiState() }
                    }
            }
        }
        // Called after the observation is launched. Commands emitted before this subscription
        // exists are lost, because the queue does not buffer.
        subscribeToTimerChangeCommandsQueue()
    }

    fun stopDiffusersDataObservation() {
        // Ends every taskManager task, including the queue collector and any update still in
        // flight. The state is then reset, so the next start begins from an empty list.
        taskManager.disposeAllGracefully()
        _miniDiffuserCompanionListUiState.value = MiniDiffuserCompanionListUiState()
    }

    /**
     * Handles user interaction with a timer button for a specific bay.
     * If already active, requests to stop the timer. Otherwise, requests to start it
     * when a timer duration is available.
     */
    fun onStartStopTimer(
        diffuserID: String,
        selectedMiniDiffuserCompanionBay: MiniDiffuserCompanionBay
    ) {
        // Stopping needs no duration, so the active branch never checks timerDurationValue.
        if (selectedMiniDiffuserCompanionBay.isActive) {
            onStopTimer(
                selectedMiniDiffuserCompanionBay = selectedMiniDiffuserCompanionBay,
                diffuserID = diffuserID
            )
        } else {
            // Until the feature flag delivers a value, start taps do nothing.
            if (timerDurationValue == -1) {
                // no timer duration available
            } else {
                onStartTimer(
                    diffuserID = diffuserID,
                    selectedMiniDiffuserCompanionBay = selectedMiniDiffuserCompanionBay
                )
            }
        }
    }
}
