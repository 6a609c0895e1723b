/*
 * Drives a diffuser control screen. It loads one diffuser, keeps a per-bay view of fragrance,
 * intensity and loading state, and turns user actions (power, intensity, timer) into device
 * requests. Both the one-shot fetch and the continuous observer refresh the cached `homeDiffuser`
 * and rebuild `uiState` and `_bayStates` through `updateFromHomeDiffuser`. User actions go onto
 * `commandFlow`, which is debounced and sent to one handler per command type, each running as a
 * tagged task. `startObserving` must run first, because commands emitted before the queue
 * collector starts are lost.
 */
package unnamed

import android.app.Application
import androidx.annotation.StringRes
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.BayEventType
import com.daldevio.base.analytics.BayMode
import com.daldevio.base.analytics.BayToggled
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeviceControlTimerScreenEvent
import com.daldevio.base.analytics.DiffuserControlScreenEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserListScreenEvent
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceIntensitySet
import com.daldevio.base.analytics.NoFragranceSmelled
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.StartTimerTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.elapsedSecondsSinceTimestamp
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceTuneCmdException
import com.daldevio.datasources.entity.DeviceOfflineException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.time.Duration.Companion.seconds

/**
 * `diffuserId` selects the device for every use-case request and analytics event. `diffuserModel`
 * fixes the initial bay map, and `preselectedBayType` chooses the bay shown first; NONE means no
 * preference.
 */
class FragranceControlViewModel(
    application: Application,
    val diffuserId: String,
    val diffuserModel: DiffuserModel,
    val preselectedBayType: DiffuserBayType
) : BaseViewModel(application), Loggable {

    private val preferences: Preferences by inject()

    /**
     * Two diffuser-observing use cases are injected. `observeDiffuserUseCase` feeds fetching and
     * live updates, and `observeDiffuserUseCaseOld` is only run from `resetState`.
     */
    private val observeDiffuserUseCase: ObserveDiffuserUseCase2 by inject()
    private val observeDiffuserUpdateUseCase: ObserveDiffuserUpdateUseCase by inject()
    private val observeConnectionUseCase: ObserveConnectionUseCase by inject()
    private val observeDiffuserUseCaseOld: ObserveDiffuserUseCase by inject()
    private val setDefaultBayUseCase: SetDefaultBayUseCase by inject()
    private val setTimerUseCase: SetTimerUseCase by inject()
    private val setFragranceIntensityUseCase: SetFragranceIntensityUseCase by inject()
    /**
     * Despite its name, this field holds the smart-vial detector, which `compareDiffusers` uses to
     * find vials that differ between two diffuser snapshots.
     */
    private val compareDiffusersUseCase: DetectSmartVialsUseCase by inject()

    /**
     * Holds the screen-wide diffuser state. It is replaced as a whole by `fetchDiffuser` and
     * `updateFromHomeDiffuser`, and only patched by the OTA observer and the error paths.
     */
    private val uiState = MutableStateFlow(BaseDiffuserState())
    val uiStateFlow = uiState.asStateFlow()

    /**
     * NONE is never stored here. It falls back to FIRST_BAY so that lookups in `_bayStates` always
     * use a real bay key.
     */
    private val _selectedBayType = MutableStateFlow(
        if (preselectedBayType == DiffuserBayType.NONE) DiffuserBayType.FIRST_BAY
        else preselectedBayType
    )
    val selectedBayTypeFlow = _selectedBayType.asStateFlow()

    // A mini diffuser only has the first bay
    private val _bayStates = MutableStateFlow(
        if (diffuserModel == DiffuserModel.PURA_MINI) {
            mapOf(
                DiffuserBayType.FIRST_BAY to BayFragranceInfo()
            )
        } else {
            mapOf(
                DiffuserBayType.FIRST_BAY to BayFragranceInfo(),
                DiffuserBayType.SECOND_BAY to BayFragranceInfo(),
            )
        }
    )
    /**
     * Keys are the bays the screen may show. `updateBayState` ignores bays missing from this map,
     * and `updateBayStates` replaces the whole map with the bays the device reports.
     */
    val bayStatesFlow = _bayStates.asStateFlow()

    private val offlineSheetVisible = MutableStateFlow(false)
    val offlineSheetFlow = offlineSheetVisible.asStateFlow()

    /**
     * A null value means no schedule prompt is pending. Power and intensity actions set a prompt,
     * and `clearScheduleState` dismisses it.
     */
    private val _scheduleState = MutableStateFlow<ScheduleChangeState?>(null)
    val scheduleStateFlow = _scheduleState.asStateFlow()

    /**
     * Goes to a Timer state when a timer is refused because away mode is active, so the UI can ask
     * for confirmation. It returns to Idle when the timer task starts or `resetConnectionState` is
     * called.
     */
    private val _connectionState = MutableStateFlow<ConnectionState2>(ConnectionState2.Idle)
    val connectionStateFlow = _connectionState.asStateFlow()

    /**
     * Starts as CONNECTED and is then driven by the connection observer, while `fetchDiffuser`
     * sets FAILED or CONNECTED after its load.
     */
    private val _diffuserConnectionState =
        MutableStateFlow<ConnectionState>(ConnectionState.CONNECTED)
    val diffuserConnectionStateFlow = _diffuserConnectionState.asStateFlow()

    /**
     * A shared flow with no replay or buffer, so `emit` suspends until the collector takes the
     * command and drops it when nothing is collecting. `observeControlCommandsQueue` must be
     * running for any command to reach the device.
     */
    private val commandFlow = MutableSharedFlow<DeviceTuneCommand>()

    /**
     * Returns null when the selected bay has no entry, for example SECOND_BAY on a single-bay
     * model.
     */
    val currentFragrance: FragranceEntity2?
        get() = _bayStates.value[_selectedBayType.value]?.fragrance

    /**
     * The last known device snapshot, which every command handler reads. It holds a bare
     * placeholder built from the id until the first fetch or observed update replaces it.
     */
    private var homeDiffuser: HomeDiffuser = HomeDiffuser(diffuserId)

    /**
     * Set by `logDiffuserControlScreen` to the last control-screen event logged, so it stays null
     * until a fetch succeeds.
     */
    var screenViewedEvent: DefaultScreenViewedEvent? = null
        private set

    override val domain: Domain = Domain.DEVICECONTROL

    override val fileName: String = "FragranceControlViewModel"

    /**
     * Keeps the screen in sync with live diffuser updates. For each non-null diffuser it logs
     * newly detected vials, stores the snapshot and refreshes the state without overwriting
     * locally chosen intensities.
     */
    fun observeDiffuserLaunch() {
        taskManager.executeSafely("com.daldevio.android.call_type.observe_diffuser") {
            observeDiffuserUseCase.run(ObserveDiffuserUseCase2.DiffuserRequest(diffuserId = diffuserId))
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> event.responseValues.homeDiffuser?.let { newHomeDiffuser ->
                            setDefaultBay(newHomeDiffuser)
                            // This must come after `setDefaultBay`, which compares the old cached
                            // snapshot with the new one; replacing it first would compare the
                            // diffuser with itself.
                            homeDiffuser = newHomeDiffuser
                            updateFromHomeDiffuser(newHomeDiffuser, false)
                        }
                        is Fail -> showOperationError(event.throwable)
                    }
                }
        }
    }


    /**
     * Disposes every task the task manager owns, including the command-queue and connection
     * observers, so `startObserving` is needed to resume.
     */
    fun cancelAllTasks() {
        taskManager.disposeAllGracefully()
    }

    /**
     * Starts the single collector for `commandFlow`, and the running-tag check keeps a second call
     * from adding another collector.
     */
    fun observeControlCommandsQueue() {
        if (taskManager.isRunning("com.daldevio.android.call_type.observe_control_commands_queue")) return
        taskManager.launch("com.daldevio.android.call_type.observe_control_commands_queue", LocalDispatchers.IO) {
            // `debounce` only emits a command after no newer one of any type arrives within its
            // window. A power command followed 100 ms later by an intensity command is dropped,
            // and only the intensity command runs 400 ms after it.
            commandFlow
                // Intensity commands wait longer so that quick taps collapse into one
                .debounce {
                    when (it) {
                        is IntensityCommand -> 400L
                        else -> 200L
                    }
                }
                .onEach {
                    // Each handler starts its own tagged task, so `onEach` returns at once and the
                    // device requests run outside this collector.
                    when (it) {
                        is DeviceTuneDefaultBayCommand -> setDefaultBay(it)
                        is IntensityCommand -> setFragranceIntensity(it)
                        is DeviceTuneTimerCommand -> updateTimer(it)
                    }
                }
                .collect()
        }
    }

    /**
     * Returns null when either snapshot is null or the detector returns null, otherwise the
     * detected vials.
     */
    fun compareDiffusers(
        originDiffuserData: HomeDiffuser?,
        newDiffuserData: HomeDiffuser?
    ): List<DetectedSmartVialData>? {
        val response = if (originDiffuserData != null && newDiffuserData != null) {
            compareDiffusersUseCase.run(
                DetectSmartVialsUseCase.Request(
                    originDiffuserData,
                    newDiffuserData
                )
            )
        } else null
        return response?.detectedSmartVials
    }

    /**
     * Applies `updateState` to one bay's info and publishes a new map, and does nothing when the
     * bay is not in the map.
     */
    private fun updateBayState(
        bayType: DiffuserBayType,
        updateState: BayFragranceInfo.() -> BayFragranceInfo
    ) {
        val map = _bayStates.value.toMutableMap()
        val bayState = map[bayType] ?: return
        map[bayType] = updateState(bayState)
        _bayStates.update { map }
    }

    /**
     * Updates only the local view. The device is changed separately through an `IntensityCommand`.
     */
    fun setBayIntensity(bayType: DiffuserBayType, fragranceIntensity: FragranceIntensity) {
        updateBayState(bayType) {
            copy(
                intensity = fragranceIntensity
            )
        }
    }

    /**
     * Pager pages are zero-based while bay indices start at 1, so page 0 asks for bay index 1.
     * When the bay really changes on an initialized screen, the cached diffuser is re-applied with
     * device intensities before the selection moves.
     */
    fun onFragrancePagerChanged(fragrancePagerIndex: Int) {
        val newBayType = DiffuserBayType.fromBayIndex(fragrancePagerIndex + 1)

        if (newBayType != _selectedBayType.value && uiState.value.isInitialized) {
            updateFromHomeDiffuser(homeDiffuser, true)
        }

        _selectedBayType.update { newBayType }
    }

    fun setBayProgress(bayType: DiffuserBayType, showProgress: Boolean) =
        updateBayState(bayType) { copy(isLoading = showProgress) }

    /**
     * Loads the diffuser once, fills the whole screen state and then hands over to the continuous
     * observer. `shouldSelectPreselectedBay` is true only on first initialization, so a later
     * reload keeps the user's current bay.
     */
    fun fetchDiffuser(shouldSelectPreselectedBay: Boolean) {
        taskManager.launch {
            // Shown while the diffuser is still loading
            val placeholderDiffuser = HomeDiffuser(
                deviceId = diffuserId,
                info = DiffuserInfo(EmojiString("")),
                isOnline = true,
                isSetupFinished = false
            )
            val diffuser = try {
                // `first` waits for the first event that is not `InProgress`, so the request
                // resolves to either a Value or a Fail.
                val event = observeDiffuserUseCase
                    .run(ObserveDiffuserUseCase2.DiffuserRequest(diffuserId = diffuserId))
                    .first { it !is InProgress }
                when (event) {
                    is InProgress -> placeholderDiffuser
                    is Value -> {
                        // A Value without a diffuser falls back to a bare snapshot built from the
                        // id, so the screen is still marked initialized.
                        val loadedDiffuser = event.responseValues.homeDiffuser ?: HomeDiffuser(diffuserId)
                        // The OTA state is read from the update status only while the device
                        // reports an update; otherwise it starts as IDLE.
                        val otaState =
                            if (loadedDiffuser.isUpdating) OtaState.from(loadedDiffuser.updateInfo.status)
                            else OtaState.IDLE
                        uiState.update {
                            BaseDiffuserState(
                                isInitialized = true,
                                isOnline = loadedDiffuser.isOnline,
                                diffuserName = loadedDiffuser.info.name,
                                controllerMode = loadedDiffuser.activeController,
                                schedules = loadedDiffuser.schedules,
                                primaryBayType = loadedDiffuser.getPrimaryBayType(),
                                timer = loadedDiffuser.diffuserTimer,
                                otaState = otaState,
                                model = loadedDiffuser.model
                            )
                        }
                        loadedDiffuser
                    }
                    is Fail -> {
                        // On a Fail, the screen is marked uninitialized and all tasks are stopped.
                        // Execution still continues to `observeDiffuserLaunch` below, unlike the
                        // exception path, which returns early.
                        showOperationError(event.throwable)
                        AppLogger2.e(this, "Get diffuser error", event.throwable)
                        uiState.update { it.copy(isInitialized = false) }
                        cancelAllTasks()
                        null
                    }
                }
            } catch (e: Exception) {
                // An exception thrown while waiting (including from `first`) marks the connection
                // FAILED and leaves without starting the observer.
                AppLogger2.e(this, "Failed to obtain diffuser", e)
                showOperationError(e)
                uiState.value = uiState.value.copy(isInitialized = false)
                cancelAllTasks()
                _diffuserConnectionState.update { ConnectionState.FAILED }
                return@launch
            }

            if (diffuser != null) {
                _diffuserConnectionState.update { ConnectionState.CONNECTED }
                homeDiffuser = diffuser
                logDiffuserControlScreen(diffuser)
            }
            // With a null diffuser this call returns immediately. With a loaded one it rebuilds
            // the state and reloads the device intensities for every bay.
            updateFromHomeDiffuser(diffuser, true)
            if (diffuser != null && shouldSelectPreselectedBay && preselectedBayType != DiffuserBayType.NONE) {
                _selectedBayType.update { preselectedBayType }
            }
            observeDiffuserLaunch()
        }
    }

    /**
     * Streams OTA progress into `uiState.otaState` and ignores progress and failure events.
     * `updateFromHomeDiffuser` checks this task's tag to decide whether to reset the OTA state to
     * IDLE.
     */
    fun getDiffuserUpdateStatus() {
        taskManager.executeSafely("com.daldevio.android.call_type.observe_diffuser_update_status") {
            observeDiffuserUpdateUseCase.run(
                ObserveDiffuserUpdateUseCase.DiffuserUpdateRequest(
                    diffuserId,
                    taskManager.getCoroutineScope(LocalDispatchers.IO)
                )
            ).collectLatest { event ->
                if (event is Value) {
                    uiState.update { it.copy(otaState = event.responseValues.otaState) }
                }
            }
        }
    }

    /**
     * Queues a power command without checking online state or schedules. `updateBayPower` is the
     * checked entry point.
     */
    fun sendPowerCommand(turnOn: Boolean, bay: DiffuserBayType = _selectedBayType.value) {
        val command = DeviceTuneDefaultBayCommand(bay, turnOn)

        taskManager.launch(
            dispatcher = LocalDispatchers.IO
        ) {
            commandFlow.emit(command)
        }
    }

    /**
     * When away mode is active and `forceUpdate` is false, it only publishes a Timer prompt
     * carrying the duration, so the UI can call back with `forceUpdate` true. Times are epoch
     * seconds: starting at second 1000 with a 600-second duration gives an endTime of 1600.
     */
    fun startTimer(durationInSeconds: Long, forceUpdate: Boolean = false) {
        val activeController = homeDiffuser.activeController
        if (!forceUpdate && activeController is AwayModeController) {
            _connectionState.update {
                ConnectionState2.Timer(durationInSeconds, TimerControllerMode.AWAY_MODE_ACTIVE)
            }
            return
        }
        // The online check shows the offline sheet and the timer-specific message, and no command
        // is queued while offline.
        if (checkDiffuserOnline(true, R.string.diffuser_offline_timer_message)) {
            // The bay's intensity is taken from the device snapshot rather than the local bay
            // state, so it becomes the timer's starting intensity.
            val selectedBayIntensity = homeDiffuser.getBayIntensity(_selectedBayType.value)
            val now = System.currentTimeMillis() / 1000
            val endTime = now + durationInSeconds
            val command = DeviceTuneTimerCommand(
                startTime = now,
                endTime = endTime,
                bayType = _selectedBayType.value,
                bayIntensity = selectedBayIntensity,
                forceUpdate = forceUpdate
            )

            taskManager.launch(dispatcher = LocalDispatchers.IO) {
                commandFlow.emit(command)
            }
        }
    }

    fun hideOfflineSheet() {
        offlineSheetVisible.update { false }
    }

    /**
     * Cycles the selected bay's intensity optimistically: the local state changes at once, and
     * `setFragranceIntensity` restores the device value if the request fails. Under away mode it
     * only raises a prompt.
     */
    fun toggleFragranceIntensity() {
        if (!checkDiffuserOnline(false, null)) return
        val activeController = homeDiffuser.activeController
        val bayType = _selectedBayType.value
        when {
            activeController is AwayModeController -> _scheduleState.update {
                ScheduleChangeState.AWAY_MODE_ACTIVE
            }

            else -> {
                val currentIntensity = _bayStates.value[_selectedBayType.value]?.intensity
                // A bay with no local intensity starts at MEDIUM instead of cycling.
                val newIntensity = currentIntensity?.nextIntensity ?: FragranceIntensity.MEDIUM

                setBayIntensity(_selectedBayType.value, newIntensity)

                val command = IntensityCommand(newIntensity, bayType)
                taskManager.launch(dispatcher = LocalDispatchers.IO) {
                    commandFlow.emit(command)
                }
            }
        }
    }

    /**
     * Toggles a bay's power, prompting first when away mode or an active schedule would be
     * affected unless `forceUpdate` is set. Taps are ignored while a power or timer request is
     * still running.
     */
    fun updateBayPower(
        forceUpdate: Boolean,
        bay: DiffuserBayType = _selectedBayType.value
    ) {
        if (!checkDiffuserOnline(false, null)) return
        if (
            taskManager.isRunning("com.daldevio.android.call_type.update_default_bay") ||
            taskManager.isRunning("com.daldevio.android.call_type.update_timer")
        ) return

        val activeController = homeDiffuser.activeController
        val bayTypeMatchesPrimaryBay = homeDiffuser.getPrimaryBayType() == bay


        when {
            // Under away mode the prompt is shown and nothing is sent until the caller retries
            // with `forceUpdate`.
            !forceUpdate && activeController is AwayModeController -> _scheduleState.update {
                ScheduleChangeState.AWAY_MODE_ACTIVE
            }

            !forceUpdate && activeController is ActiveDiffuserController -> {
                // Turning off the bay that the active schedule is running on asks whether to turn
                // the schedule off. The analytics event, when one is built, records the schedule
                // as ignored.
                if (bayTypeMatchesPrimaryBay) {
                    _scheduleState.update { ScheduleChangeState.TURN_OFF_SCHEDULE }

                    buildFromSession(
                        homeDiffuser = homeDiffuser,
                        scheduleState = ScheduleState.IGNORED,
                        appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
                    )?.let(::logAnalyticsEvent)
                } else {
                    // Turning on a bay other than the scheduled one warns that always-on will
                    // interrupt the schedule.
                    _scheduleState.update {
                        ScheduleChangeState.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE
                    }
                }
            }

            else -> {
                // The primary bay is treated as running, so tapping it turns it off and tapping
                // another bay turns that one on. If FIRST_BAY is primary, a forced tap on
                // SECOND_BAY sends turnOn=true for SECOND_BAY.
                if (bayTypeMatchesPrimaryBay) sendPowerCommand(false, bay)
                else sendPowerCommand(true, bay)
            }
        }
    }

    /**
     * Despite its name, this method only logs analytics: one FragranceAdded event for each smart
     * vial detected between the cached snapshot and `newHomeDiffuser`. Every event uses the new
     * diffuser's data.
     */
    fun setDefaultBay(newHomeDiffuser: HomeDiffuser) {
        val originHomeDiffuser = homeDiffuser
        val analyticsEvent = DiffuserListScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2)
        compareDiffusers(originHomeDiffuser, newHomeDiffuser)?.forEach {
            val diffuserData = newHomeDiffuser.let { diffuser ->
                DiffuserData(
                    diffuser.deviceId,
                    DiffuserAnalyticsMapper.toDiffuserAnalyticsType(diffuser.model),
                    diffuser.timer.startTime.toString(),
                    diffuser.timer.endTime.toString(),
                    diffuser.info.name.value
                )
            }
            logAnalyticsEvent(
                FragranceAdded(
                    analyticsEvent = analyticsEvent,
                    diffuserData = diffuserData,
                    bayType = it.bayType.toAnalyticsEvent(),
                    vialCode = it.vialCode.orEmpty(),
                    brand = it.brand.orEmpty(),
                    insertionMethod = FragranceInsertionMethod.SMART_VIAL,
                    changedBy = EventType.APP,
                )
            )
        }
    }

    /**
     * Reports "no fragrance smelled" at most once per smell timestamp for each diffuser and bay.
     * The last reported timestamp is persisted in preferences, so repeats are also suppressed
     * across app restarts.
     */
    fun logNoFragranceSmelled() {
        val bayType = _selectedBayType.value
        val lastReportedSmellId =
            preferences.getNoFragranceSmellReported(diffuserId, bayType)
        // Nothing is recorded when the selected bay has no local state.
        val bayFragranceInfo = _bayStates.value[bayType] ?: return

        val lastSmellTimestamp = bayFragranceInfo.lastSmellTimestamp

        // If the last smell timestamp is the same as the last reported one, do not report again
        if (lastReportedSmellId == lastSmellTimestamp) return

        // The timestamp is stored before logging, so a second tap for the same smell period
        // returns early above.
        preferences.setNoFragranceSmellReported(diffuserId, bayType, lastSmellTimestamp)

        analyticsRepository.logEvent(
            NoFragranceSmelled(
                fragranceActivatedAt = bayFragranceInfo.fragranceActivatedAt,
                diffuserWearingTime = elapsedSecondsSinceTimestamp(lastSmellTimestamp)
                    .seconds.inWholeSeconds,
                fragranceName = bayFragranceInfo.fragrance?.name,
                vialId = bayFragranceInfo.fragrance?.displayVialCode,
                diffuserId = diffuserId,
                appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
            )
        )
    }

    /**
     * Holds the most recent intensity task, so a newer intensity command cancels the one still in
     * flight.
     */
    private var job: Job? = null
    /**
     * Sets the diffuser's default bay, or NONE to turn power off. It runs at most once at a time,
     * and commands that arrive while it runs are dropped.
     */
    private fun setDefaultBay(command: DeviceTuneDefaultBayCommand) {
        if (taskManager.isRunning("com.daldevio.android.call_type.update_default_bay")) return

        taskManager.launch(
            tag = "com.daldevio.android.call_type.update_default_bay"
        ) {
            val diffuser = homeDiffuser

            // The bay's schedule (or the default one) is converted to a time window in the
            // schedule's own time zone and sent with the request. It is null when there is no
            // schedule.
            val scheduleEntry = diffuser.scheduleForBayOrDefault?.let { primarySchedule ->
                val timeWindow =
                    primarySchedule.second.asTimeWindow(timeZoneId = diffuser.schedules.timeZone)
                Pair(primarySchedule.first, timeWindow)
            }
            val interruptsSchedule = diffuser.awayMode is ActiveController2
            val requestData = SetDefaultBayUseCase.Request(
                diffuserId = diffuser.deviceId,
                defaultBay = if (command.turnOn) command.bayType else DiffuserBayType.NONE,
                interruptsSchedule = interruptsSchedule,
                nearestScheduleTimeWindow = scheduleEntry,
            )

            // The mode recorded in analytics is ALWAYS_ON for any turn-on. A turn-off is recorded
            // as TIMER under active away mode, SCHEDULE when a schedule entry exists, and
            // ALWAYS_ON otherwise.
            val bayEventType = if (command.turnOn) BayEventType.STARTED else BayEventType.STOPPED

            val bayMode = when {
                command.turnOn -> BayMode.ALWAYS_ON
                interruptsSchedule -> BayMode.TIMER
                scheduleEntry != null -> BayMode.SCHEDULE
                else -> BayMode.ALWAYS_ON
            }

            // The bay spinner shows from InProgress until a Value or Fail arrives. Only a Value
            // logs the toggle, and a Fail reports the error without rolling back any state.
            setDefaultBayUseCase
                .run(requestData)
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> setBayProgress(command.bayType, true)
                        is Value -> {
                            setBayProgress(command.bayType, false)
                            logBayToggled(bayMode, bayEventType, command.bayType)
                        }
                        is Fail -> {
                            setBayProgress(command.bayType, false)
                            showOperationError(event.throwable)
                        }
                    }
                }
        }
    }

    /**
     * Sends an intensity change. The previous intensity task is cancelled so only the latest value
     * is applied when taps overlap.
     */
    private fun setFragranceIntensity(command: IntensityCommand) {
        job?.cancel()
        job = taskManager.launch(
            "com.daldevio.android.call_type.set_fragrance_intensity"
        ) {
            // The snapshot is taken at launch. The rollback below restores the intensity from this
            // snapshot, not from any newer update.
            val diffuser = homeDiffuser
            // The active controller is reused only when it is on the commanded bay. Otherwise a
            // default controller for that bay is sent, so another bay's schedule or timer is left
            // unchanged.
            val controllerMode =
                if (diffuser.activeController.bayType == command.bayType)
                    diffuser.activeController
                else
                    DefaultControllerMode(command.bayType)

            val request = SetFragranceIntensityUseCase.Request(
                diffuser.deviceId,
                command.bayType,
                command.intensity,
                controllerMode
            )
            pendingIntensity = command.intensity

            setFragranceIntensityUseCase
                .run(request)
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> logIntensitySet(command)
                        is Fail -> {
                            // Undoes the optimistic change made in `toggleFragranceIntensity` by
                            // restoring the intensity the device snapshot holds.
                            setBayIntensity(command.bayType, diffuser.getBayIntensity(command.bayType))
                            showOperationError(event.throwable)
                        }
                    }
                }
        }
    }

    /**
     * Starts a timer on the device. It runs at most once at a time, and a timer command that
     * arrives while one is running is dropped.
     */
    private fun updateTimer(command: DeviceTuneTimerCommand) {
        if (taskManager.isRunning("com.daldevio.android.call_type.update_timer")) return

        taskManager.launch(
            tag = "com.daldevio.android.call_type.update_timer"
        ) {
            // Clears any pending away-mode timer prompt now that the timer is actually being sent.
            _connectionState.update { ConnectionState2.Idle }

            val diffuser = homeDiffuser

            val diffuserTimer = DiffuserTimer(
                startTime = command.startTime,
                endTime = command.endTime,
                bayType = command.bayType,
                startingIntensity = command.bayIntensity
            )

            val request = SetTimerUseCase.Request(
                diffuserId = diffuserId,
                diffuserTimer = diffuserTimer,
                forceUpdate = command.forceUpdate,
            )

            // The start is logged before the request runs, so it is recorded even if the request
            // then fails. A non-null running schedule counts as a running-schedule conflict.
            logTimerStarted(
                diffuserTimer,
                findRunningSchedule(diffuser.activeController.schedule) != null,
                command.forceUpdate
            )

            // Only failures are acted on here; progress and success events are ignored.
            setTimerUseCase
                .run(request)
                .collectLatest { event ->
                    if (event is Fail) showOperationError(event.throwable)
                }
        }
    }

    fun clearScheduleState() {
        _scheduleState.update { null }
    }

    fun resetConnectionState() {
        _connectionState.update { ConnectionState2.Idle }
    }

    /**
     * Stops all tasks, marks every bay offline, runs the old observe use case and then restarts
     * the observers and the fetch. Because `startObserving` runs after the cancel, it can launch
     * its tagged tasks again.
     */
    fun resetState() {
        cancelAllTasks()

        _bayStates.update { map ->
            map.mapValues { (_, info) ->
                info.copy(isOnline = false)
            }
        }
        observeDiffuserUseCaseOld.run()
        startObserving()
    }

    /**
     * Rebuilds the whole bay map from the device, so bays the diffuser no longer reports drop out.
     * SECOND_BAY is skipped on the single-bay model.
     */
    fun updateBayStates(homeDiffuser: HomeDiffuser, shouldUpdateFragranceIntensity: Boolean) {
        val newBayStates = mutableMapOf<DiffuserBayType, BayFragranceInfo>()
        val newBays = homeDiffuser.bays
            .filter { (bayType, _) ->
                when {
                    homeDiffuser.model == DiffuserModel.PURA_MINI && bayType == DiffuserBayType.SECOND_BAY -> false
                    else -> true
                }
            }

        newBays.forEach { (bayType, newBay) ->
            val oldBayFragranceInfo = _bayStates.value[bayType]
            // A bay without a fragrance gets the unset fragrance, and `hasMeasurement` follows
            // whether that fragrance has an id.
            val newFragrance = newBay.fragrance ?: FragranceEntity2.UNSET_FRAGRANCE
            newBayStates[bayType] = BayFragranceInfo(
                fragrance = newFragrance,
                isOnline = true,
                activatedAt = newBay.activatedAt,
                intensity = when {
                    // Intensity priority: device value when a refresh is asked for, otherwise the
                    // locally held value (which keeps an optimistic change visible), otherwise the
                    // device value.
                    shouldUpdateFragranceIntensity -> homeDiffuser.getBayIntensity(bayType)
                    oldBayFragranceInfo != null -> oldBayFragranceInfo.intensity
                        ?: homeDiffuser.getBayIntensity(bayType)

                    else -> homeDiffuser.getBayIntensity(bayType)
                },
                isFragranceOutOfRange = newBay.isFragranceOutOfRange,
                isFragranceLow = newBay.isFragranceLow,
                diffuserWearingTime = newBay.wearingTime,
                totalWearingTime = newBay.totalWearingTime,
                hasMeasurement = newFragrance.isIdSet,
                isInfoMessageNeeded = newBay.infoMessageType != null
            )
        }

        _bayStates.update { newBayStates.toMap() }
    }

    /**
     * Applies a device snapshot to both the screen state and the bay map, and does nothing for
     * null.
     */
    fun updateFromHomeDiffuser(
        homeDiffuser: HomeDiffuser?,
        shouldUpdateFragranceIntensity: Boolean
    ) {
        if (homeDiffuser == null) return
        // The OTA state is kept as is while an update runs or the status observer is still active,
        // and falls back to IDLE only when neither is true. During an update it also starts the
        // status observer.
        var newState = uiState.value.otaState
        if (homeDiffuser.isUpdating) getDiffuserUpdateStatus()
        else if (!taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_update_status")) {
            newState = OtaState.IDLE
        }

        uiState.update {
            BaseDiffuserState(
                isInitialized = homeDiffuser.isInitialized,
                isOnline = homeDiffuser.isOnline,
                diffuserName = homeDiffuser.info.name,
                controllerMode = homeDiffuser.activeController,
                schedules = homeDiffuser.schedules,
                primaryBayType = homeDiffuser.getPrimaryBayType(),
                timer = homeDiffuser.diffuserTimer,
                otaState = newState,
                model = homeDiffuser.model
            )
        }

        updateBayStates(homeDiffuser, shouldUpdateFragranceIntensity)
    }

    /**
     * Order matters: the connection observer and command queue are started before the fetch, so
     * commands sent after the first load reach the device. An uninitialized screen first shows
     * online with an empty name.
     */
    fun startObserving() {
        observeConnectionStatus()
        val isInitialized = uiState.value.isInitialized
        if (!isInitialized) {
            uiState.update { it.copy(isOnline = true, diffuserName = EmojiString("")) }
        }
        observeControlCommandsQueue()
        // The preselected bay is applied only when the screen was not initialized yet, so a later
        // restart keeps the user's current bay.
        fetchDiffuser(!isInitialized)
    }

    private var pendingMessage: Int? = null
    private var pendingIntensity: FragranceIntensity? = null

    /**
     * Mirrors the connection use case into `_diffuserConnectionState`, and the running-tag check
     * keeps it to a single collector.
     */
    private fun observeConnectionStatus() {
        if (taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_observer_connection_status")) return


        taskManager.launch(
            "com.daldevio.android.call_type.observe_diffuser_observer_connection_status",
            LocalDispatchers.IO
        ) {
            observeConnectionUseCase.run().collectLatest { connectionState ->
                _diffuserConnectionState.update { connectionState }
            }
        }
    }

    /**
     * Returns false and shows the offline sheet and an offline error when the cached snapshot is
     * offline; otherwise returns true with no side effects.
     */
    private fun checkDiffuserOnline(
        useDefaultDiffuserOfflineInfoSheet: Boolean = false,
        @StringRes diffuserOfflineMessage: Int? = null
    ): Boolean {
        if (!homeDiffuser.isOnline) {
            offlineSheetVisible.update { true }
            val resetMessage = resourceProvider.getString(
                R.string.dialog_diffuser_offline_reconnect_message
            )
            showOperationError(Exception(resetMessage), useDefaultDiffuserOfflineInfoSheet, diffuserOfflineMessage)
            return false
        }
        return true
    }

    /**
     * Turns any failure into one user-facing outcome and always logs it as a warning. The checks
     * run in order: connection errors, timeouts, device-offline, the offline-dialog flag, then a
     * generic message.
     */
    fun showOperationError(
        throwable: Throwable,
        useDefaultDiffuserOfflineInfoSheet: Boolean = false,
        @StringRes diffuserOfflineMessage: Int? = null
    ) {
        // A device tune failure is unwrapped to its cause, or to an unknown error when it has
        // none, before being classified.
        val resolvedThrowable = if (throwable is BleDeviceTuneCmdException) {
            throwable.tuneCause ?: UnknownError("Unknown error happened")
        } else {
            throwable
        }

        // A cancellation is replaced by a generic "try again" error, so it does not show the raw
        // cancellation text.
        val finalThrowable = when (resolvedThrowable) {
            is CancellationException -> Error(
                resourceProvider.getString(com.daldevio.base.R.string.error_something_went_wrong_try_again)
            )
            else -> resolvedThrowable
        }


        // A connection error opens the no-internet dialog when it is showable, and otherwise falls
        // back to a generic message.
        if (finalThrowable.isConnectionError) {
            if (isShowableError(finalThrowable, resourceProvider)) {
                val info = createNoInternetDialogInfo(
                    finalThrowable,
                    resourceProvider
                )
                postRestErrorDialog(info)
            } else {
                postOrGenericError(getErrorMessage(finalThrowable, resourceProvider))
            }
        } else if (finalThrowable is TimeoutException) {
            postMessageRes(
                com.daldevio.base.R.string.global_uh_oh,
                com.daldevio.base.R.string.rest_error_dialog_diffuser_unreachable_will_retry
            )
        } else if (finalThrowable is DeviceOfflineException) {
            offlineSheetVisible.update { true }
        } else if (useDefaultDiffuserOfflineInfoSheet) {
            // With the flag set, a dialog appears only when a message resource was passed; with a
            // null message nothing is shown.
            diffuserOfflineMessage?.let(::showDiffuserOfflineDialog)
        } else {
            // Uses the message of the original throwable, not the unwrapped one, except for a
            // cancellation, which uses the generic retry message.
            postOrGenericError(
                if (resolvedThrowable is CancellationException) finalThrowable.message
                else throwable.message
            )
        }
        AppLogger2.w(this, "Operation error", finalThrowable)
    }

    /**
     * True only while the cached diffuser is online but setup is not finished.
     */
    fun isOnlineAwaitingSetup(): Boolean = homeDiffuser.isOnline && !homeDiffuser.isSetupFinished

    fun logBayToggled(bayMode: BayMode, bayEvent: BayEventType, bayType: DiffuserBayType) {
        analyticsRepository.logEvent(
            BayToggled(
                bayMode = bayMode,
                bayEvent = bayEvent,
                bayType = bayType.toAnalyticsEvent(),
                diffuserId = diffuserId,
                appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
            )
        )
    }

    /**
     * The activation time sent is the bay's insertion time from the cached snapshot, and it is
     * null when that bay is not reported.
     */
    fun logIntensitySet(command: IntensityCommand) {
        analyticsRepository.logEvent(
            FragranceIntensitySet(
                intensityNum = command.intensity.toDefaultIntensityNum(),
                bayType = command.bayType.toAnalyticsEvent(),
                fragranceActivatedAt = homeDiffuser.bays[command.bayType]?.insertedAt,
                diffuserId = diffuserId,
                appFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2,
            )
        )
    }

    /**
     * Logs the control-screen view for the currently selected bay and keeps the event in
     * `screenViewedEvent`. Missing bay data is sent as an empty code and zero times.
     */
    fun logDiffuserControlScreen(homeDiffuser: HomeDiffuser) {
        val activeBayType = _selectedBayType.value
        val bayInfo = homeDiffuser.bays[activeBayType]
        val analyticsEvent = DiffuserControlScreenEvent(
            homeDiffuser.deviceId,
            homeDiffuser.info.name.value,
            activeBayType.bayIndex,
            homeDiffuser.getBayIntensity(activeBayType).toDefaultIntensityNum(),
            bayInfo?.fragranceCode.orEmpty(),
            bayInfo?.totalWearingTime ?: 0L,
            bayInfo?.insertedAt ?: 0L,
            homeDiffuser.isConnected,
            AnalyticsAppFlow.DIFFUSER_LIST_V2
        )
        logScreenEvent(
            analyticsEvent
        )
        screenViewedEvent = analyticsEvent
    }

    /**
     * `timerLength` is measured in seconds, so a timer from 1000 to 1600 logs 600. The fragrance
     * fields come from the local bay state and are null when that bay is not in the map.
     */
    fun logTimerStarted(
        timer: DiffuserTimer,
        hasRunningScheduleConflict: Boolean,
        hasFutureScheduleConflict: Boolean
    ) {
        val bayState = bayStatesFlow.value[timer.bayType]
        analyticsRepository.logEvent(
            StartTimerTapped(
                analyticsEvent = DeviceControlTimerScreenEvent(),
                hasRunningScheduleConflict = hasRunningScheduleConflict,
                hasFutureScheduleConflict = hasFutureScheduleConflict,
                timerLength = timer.endTime - timer.startTime,
                bayType = timer.bayType.toAnalyticsEvent(),
                fragranceName = bayState?.fragrance?.name,
                vialId = bayState?.fragrance?.displayVialCode,
                diffuserId = diffuserId
            )
        )
    }
}
