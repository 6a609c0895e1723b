/*
 * Backs the diffuser control screen: it loads one diffuser by id, keeps observing it, and turns
 * user actions on bays, intensity, timers and lights into device requests. The screen collects
 * several StateFlows from it: base UI data, the per-bay fragrance map, the immersive UI state, the
 * selected bay, prompts and timer request state. Intensity, timer and default-bay actions are
 * checked here and then pushed onto a debounced command queue, whose items go to
 * FragranceControlViewModelControlCommandHandler. The request* methods each run the matching use
 * case for one command. Light changes skip the queue and run as a delayed, cancellable job.
 * startDataObservation must run first, because it starts the queue subscriber, the
 * connection-status observer and the initial fetch, and that fetch then starts continuous
 * observation.
 */
package com.daldevio.devicecontrol.diffusercontrol

import android.app.Application
import com.daldevio.base.analytics.BayEventType
import com.daldevio.base.analytics.BayMode
import com.daldevio.base.analytics.BayToggled
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceIntensitySet
import com.daldevio.base.analytics.NoFragranceSmelled
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DeviceControlTimerScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserControlScreenEvent
import com.daldevio.base.analytics.StartTimerTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.elapsedSecondsSinceTimestamp
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceTuneCmdException
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.DeviceOfflineException
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.AutoAlternateFragrances
import com.daldevio.datasources.entity.diffuser.AwayModeController
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.entity.diffuser.toScheduleStateChangedEvent
import com.daldevio.datasources.usecase.ClearDiffusersDataUseCase
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase.NewSmartVialsInput
import com.daldevio.datasources.usecase.ObserveDiffuserFetchAndConnectionStatusUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUpdateUseCase.DiffuserUpdateRequest
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase.DiffuserRequest
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase.DiffuserResponse
import com.daldevio.datasources.usecase.TuneBayIntensityWifiUseCase
import com.daldevio.datasources.usecase.TuneBayIntensityWifiUseCase.BayIntensityRequestValues
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase.DefaultActiveBayRequestValues
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase.TuneTimerRequest
import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase
import com.daldevio.datasources.usecase.UpdateLightSettingsUseCase.UpdateLightSettingsRequest
import com.daldevio.datasources.utility.DeviceStateObserverConnectionStatus
import com.daldevio.devicecontrol.common.FragranceControlPromptType
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlScreenUiState.FragranceControlUiData
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState.Idle
import com.daldevio.devicecontrol.immersive.model.ImmersiveFragranceIntensity
import com.daldevio.devicecontrol.immersive.model.ImmersiveUiStateMapper
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import unnamed.ControlCommand
import unnamed.DefaultControllerCommand
import unnamed.DiffuserAnalyticsMapper
import unnamed.DiffuserBayFragrance
import com.daldevio.base.R
import unnamed.ImmersiveFlags
import unnamed.ImmersiveFragrance
import unnamed.ImmersiveUiState
import unnamed.IntensityCommand
import timber.log.Timber
import unnamed.TimerCommand
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

/**
 * Koin supplies the diffuser id, model and preselected bay as injected parameters; all other
 * dependencies are resolved lazily through inject. The model fixes the bay set for the whole
 * lifetime: PURA_MINI has only FIRST_BAY in both the fragrance map and the immersive state, and
 * every other model has two bays.
 */
@KoinViewModel
class FragranceControlViewModel(
    application: Application,
    @InjectedParam
    val diffuserId: String,
    @InjectedParam
    val diffuserModel: DiffuserModel,
    @InjectedParam
    val preselectedBayType: DiffuserBayType
) : BaseViewModel(application), Loggable {
    override val domain = Domain.DEVICECONTROL
    override val fileName = "FragranceControlViewModel"
    /**
     * Koin's inject delegate resolves each dependency below on first access, not at construction,
     * so a missing definition fails at the first call that touches it.
     */
    private val preferences by inject<Preferences>()
    private val observeDiffuserUseCase by inject<ObserveDiffuserUseCase>()
    private val observeDiffuserUpdateStatusUseCase by inject<ObserveDiffuserUpdateUseCase>()
    private val observeDataFetchAndConnectionStatus by inject<ObserveDiffuserFetchAndConnectionStatusUseCase>()
    private val clearDiffusersDataUseCase by inject<ClearDiffusersDataUseCase>()
    private val tuneDefaultActiveBayUseCase by inject<TuneDefaultActiveBayWifiUseCase>()
    private val tuneTimerUseCase by inject<TuneTimerWifiUseCase>()
    private val tuneBayIntensityWifiUseCase by inject<TuneBayIntensityWifiUseCase>()
    private val updateLightSettingsUseCase by inject<UpdateLightSettingsUseCase>()
    private val detectNewSmartVialsUseCase by inject<DetectNewSmartVialsUseCase>()

    /**
     * Replaced wholesale by getInitialDiffuserInfo and setupDiffuserAndFragranceInfo; the other
     * writers copy it and change only isInitialized, isOnline or name.
     */
    internal val _baseDiffuserUiState = MutableStateFlow(FragranceControlUiData())
    val baseDiffuserUiState: StateFlow<FragranceControlUiData> = _baseDiffuserUiState.asStateFlow()
    /**
     * Set by logScreenViewEvent after a successful first load. While it is null,
     * processAndLogFragranceData still records detected vials but logs no FragranceAdded event.
     */
    var diffuserControlScreenEvent: DefaultScreenViewedEvent? = null

    /**
     * A NONE preselection falls back to FIRST_BAY, so the selection does not start as NONE.
     * updateSelectedBayPageAndRefreshStates can later set whatever DiffuserBayType.fromBayIndex
     * returns.
     */
    private val _selectedBayType = MutableStateFlow(
        preselectedBayType.takeIf { it != DiffuserBayType.NONE } ?: DiffuserBayType.FIRST_BAY
    )
    val selectedBayType: StateFlow<DiffuserBayType> = _selectedBayType.asStateFlow()

    /**
     * Seeded with placeholder entries so the pager has pages before data arrives: one bay for
     * PURA_MINI, two otherwise. setFragranceInfo later replaces the whole map with the bays the
     * diffuser reports.
     */
    private val _fragranceMapState = MutableStateFlow(
        mutableMapOf<DiffuserBayType, DiffuserBayFragrance>().apply {
            put(DiffuserBayType.FIRST_BAY, DiffuserBayFragrance())
            if (diffuserModel != DiffuserModel.PURA_MINI) {
                put(DiffuserBayType.SECOND_BAY, DiffuserBayFragrance())
            }
        }.toMap()
    )
    val fragranceMapState: StateFlow<Map<DiffuserBayType, DiffuserBayFragrance>> = _fragranceMapState.asStateFlow()
    /**
     * Raised by checkDiffuserOnline and by a DeviceOfflineException in handleRequestError;
     * onDismissDiffuserOfflinePopup lowers it.
     */
    private val _isDiffuserOfflineErrorVisible = MutableStateFlow(false)
    val isDiffuserOfflineErrorVisible: StateFlow<Boolean> = _isDiffuserOfflineErrorVisible.asStateFlow()
    /**
     * Last known diffuser snapshot, seeded with only its id. Each request method copies it into a
     * local when it launches, so its handler compares against the state from before the request.
     */
    internal var diffuser: HomeDiffuser = HomeDiffuser(diffuserId = diffuserId)
    /**
     * Light settings sent but not yet reported back by the device, kept in send order;
     * updateImmersiveUiState removes them as matching updates arrive.
     */
    private val pendingLightCommands = mutableListOf<DiffuserLightSettings>()
    /**
     * Becomes Conflict when onChangeTimer is blocked by away mode; requestTimerChange and
     * resetTimerRequestState set it back to Idle.
     */
    internal val _timerRequestState = MutableStateFlow<TimerRequestState>(Idle)
    val timerRequestState: StateFlow<TimerRequestState> = _timerRequestState.asStateFlow()
    /**
     * Prompt the screen should show, or null when none; set by the intensity and toggle actions
     * and cleared by resetDiffuserControlConfirmPrompt.
     */
    private val _visibleDiffuserControlPromptType = MutableStateFlow<FragranceControlPromptType?>(null)
    val visibleDiffuserControlPromptType: StateFlow<FragranceControlPromptType?> =
        _visibleDiffuserControlPromptType.asStateFlow()
    internal var conflictDialogMessageResourceId: Int? = null
    /**
     * Starts as CONNECTED. It becomes FAILED when the initial fetch throws and returns to
     * CONNECTED once a diffuser is loaded.
     */
    internal val _observationConnectionState = MutableStateFlow(
        DeviceStateObserverConnectionStatus.CONNECTED
    )
    val observationConnectionState: StateFlow<DeviceStateObserverConnectionStatus> = _observationConnectionState.asStateFlow()
    /**
     * No replay and no buffer: emit suspends until the collector started by
     * subscribeToControlCommandsQueue takes the value. A command emitted while no collector is
     * subscribed is dropped.
     */
    private val _controlCommandsQueue = MutableSharedFlow<ControlCommand>()
    private val _detectedNewFragranceData = MutableStateFlow<DetectedSmartVialData?>(null)
    val detectedNewFragranceData: StateFlow<DetectedSmartVialData?> =
        _detectedNewFragranceData.asStateFlow()
    /**
     * Collects every vial detected across updates. detectedNewFragranceData exposes only the
     * newest one, and dismissing it clears that exposed value but not this list.
     */
    private val detectedNewSmartVials: MutableList<DetectedSmartVialData> = mutableListOf()
    /**
     * Immersive state seeded before any data arrives. Its selectedBayType takes preselectedBayType
     * as given, so it can be NONE here even though _selectedBayType fell back to FIRST_BAY. The
     * flags hide light settings on PURA_PLUS and the alternating setting on PURA_MINI, and keep
     * the backlight hidden.
     */
    internal val _immersiveUiState = MutableStateFlow(
        ImmersiveUiState(
            diffuserModel = diffuserModel,
            diffuserId = "",
            selectedBayType = preselectedBayType,
            bayStates = if (diffuserModel == DiffuserModel.PURA_MINI) {
                mapOf(DiffuserBayType.FIRST_BAY to ImmersiveFragrance())
            } else {
                mapOf(
                    DiffuserBayType.FIRST_BAY to ImmersiveFragrance(),
                    DiffuserBayType.SECOND_BAY to ImmersiveFragrance()
                )
            },
            flags = ImmersiveFlags(
                showLightSettings = diffuserModel != DiffuserModel.PURA_PLUS,
                showBacklight = false,
                showAlternatingSetting = diffuserModel != DiffuserModel.PURA_MINI
            )
        )
    )
    val immersiveUiState: StateFlow<ImmersiveUiState> = _immersiveUiState.asStateFlow()
    /**
     * Both are written just before the matching request is sent, even when that job is cancelled
     * afterwards.
     */
    internal var lastSetIntensityCommand: FragranceIntensity? = null
    internal var lastSetLightSettingsCommand: DiffuserLightSettings? = null
    private var lastLightUiUpdateTimestamp: Long = 0
    /**
     * Handles to the in-flight light and intensity jobs, so a newer change can cancel the previous
     * one before it reaches the device.
     */
    private var lightChangeJob: Job? = null
    private var tuneIntensityWifiJob: Job? = null
    /**
     * Records where the screen was opened from. controlAnalyticFlow derives the reported flow from
     * it, while the intensity, schedule-ignored and no-smell events use it directly.
     */
    var initialSourceAnalyticsAppFlow: AnalyticsAppFlow = AnalyticsAppFlow.DIFFUSER_LIST_V2
    /**
     * Returns true at once when the cached diffuser is online. Otherwise it raises the offline
     * flag and passes a generic Exception carrying the reconnect text to handleRequestError.
     * There, useDefaultDiffuserOfflineInfoSheet with a message shows that offline sheet; the flag
     * without a message shows nothing further; without the flag the generic error sheet is shown,
     * unless an earlier branch claims the exception first.
     */
    private fun checkDiffuserOnline(
        useDefaultDiffuserOfflineInfoSheet: Boolean = false,
        diffuserOfflineMessage: Int? = null
    ): Boolean {
        return if (diffuser.isOnline) true else {
            _isDiffuserOfflineErrorVisible.update { true }
            val diffuserOfflineErrorMessage = resourceProvider.getString(R.string.dialog_diffuser_offline_reconnect_message)
            handleRequestError(
                throwable = Exception(diffuserOfflineErrorMessage),
                useDefaultDiffuserOfflineInfoSheet = useDefaultDiffuserOfflineInfoSheet,
                diffuserOfflineMessage = diffuserOfflineMessage
            )
            false
        }
    }

    /**
     * Clears the whole list, not just the oldest entries, once more than 10 settings are pending:
     * 10 entries are kept, and an 11th empties the list. Settings from light jobs cancelled during
     * their delay stay in the list until updateImmersiveUiState or this cap clears them.
     */
    internal fun cleanupOldPendingLightCommands() {
        val maxPendingCommands = 10
        if (pendingLightCommands.size > maxPendingCommands) {
            pendingLightCommands.clear()
        }
    }

    /**
     * ONE_TIME_DIFFUSION is passed through so events stay attributed to that flow; every other
     * source is reported as DIFFUSER_CONTROL.
     */
    private val controlAnalyticFlow: AnalyticsAppFlow
        get() {
            return if (initialSourceAnalyticsAppFlow == AnalyticsAppFlow.ONE_TIME_DIFFUSION) {
                initialSourceAnalyticsAppFlow
            } else {
                AnalyticsAppFlow.DIFFUSER_CONTROL
            }
        }

    /**
     * Null when the selected bay has no entry in the fragrance map or its entry has no fragrance.
     */
    internal val currentFragranceSelected
        get() = _fragranceMapState.value[_selectedBayType.value]?.fragrance
    /**
     * Fetches the diffuser once, seeds all state and then starts continuous observation. It waits
     * for the first Value carrying a DiffuserResponse, or the first Fail, from the observe use
     * case. usePreselectedBay is true only on the first start, so a restart keeps the bay the user
     * picked.
     */
    private fun getInitialDiffuserInfo(usePreselectedBay: Boolean) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            val emptyDiffuser = HomeDiffuser(
                diffuserId = diffuserId,
                diffuserName = DiffuserNameData(EmojiString("")),
                isOnline = true
            )
            val diffuserToSetup: HomeDiffuser? = try {
                val request = DiffuserRequest(diffuserId = diffuserId)
                val diffuserFlow = observeDiffuserUseCase.run(request)
                // first suspends until a matching event arrives. It throws NoSuchElementException
                // if the flow completes without one, and the catch below turns that into a failed
                // start.
                when (val response = diffuserFlow.first { event ->
                    (event is Value && event.responseValues is DiffuserResponse) || (event is Fail)
                }) {
                    is InProgress -> emptyDiffuser

                    is Fail -> {
                        // On Fail the error is shown, the screen is marked not initialized and all
                        // tasks are disposed. Returning null makes setupDiffuserAndFragranceInfo
                        // below do nothing.
                        handleRequestError(response.throwable)
                        Timber.e(this@FragranceControlViewModel, "Get diffuser error", response.throwable)
                        _baseDiffuserUiState.update { lastUiState ->
                            lastUiState.copy(isInitialized = false)
                        }
                        stopDataObservation()
                        null
                    }

                    is Value -> {
                        val diffuserResponse = response.responseValues
                        // A response without a diffuser still initializes the screen, using an
                        // entity that holds only the id.
                        val newDiffuser = diffuserResponse.diffuser ?: HomeDiffuser(
                            diffuserId = diffuserId
                        )
                        // The update status comes from OTA data only while an update is running;
                        // otherwise the screen starts at IDLE.
                        val status = if (newDiffuser.isOtaInProgress) {
                            DiffuserUpdateStatus.fromOtaStatusData(newDiffuser.otaInfo.otaStatusData)
                        } else {
                            DiffuserUpdateStatus.IDLE
                        }
                        _baseDiffuserUiState.update {
                            FragranceControlUiData(
                                isInitialized = true,
                                isOnline = newDiffuser.isOnline,
                                name = newDiffuser.diffuserName.name,
                                activeController = newDiffuser.activeController,
                                schedules = newDiffuser.scheduling,
                                activeBay = newDiffuser.activeBayType,
                                timer = newDiffuser.timer,
                                updateStatus = status,
                                model = newDiffuser.diffuserModel
                            )
                        }
                        newDiffuser
                    }
                }
            } catch (exceptionError: Exception) {
                Timber.e(this@FragranceControlViewModel, "Failed to obtain diffuser", exceptionError)
                // Cancellation is not shown to the user. The screen is still marked uninitialized,
                // tasks are disposed and the connection state becomes FAILED, and the early return
                // skips setup and observation.
                if (exceptionError !is CancellationException) {
                    handleRequestError(exceptionError)
                }
                _baseDiffuserUiState.tryEmit(value = _baseDiffuserUiState.value.copy(isInitialized = false))
                stopDataObservation()
                _observationConnectionState.update { DeviceStateObserverConnectionStatus.FAILED }
                return@launch
            }

            // Only a loaded diffuser replaces the cached snapshot and logs the screen view.
            // processAndLogFragranceData depends on the event created here.
            diffuserToSetup?.let {
                _observationConnectionState.update { DeviceStateObserverConnectionStatus.CONNECTED }
                diffuser = it
                logScreenViewEvent(it)
                updateImmersiveUiState()
            }

            // On this first load, intensities are taken from the device and overwrite the
            // placeholders.
            setupDiffuserAndFragranceInfo(diffuser = diffuserToSetup, shouldUpdateFragranceIntensity = true)
            // Reapplies the preselected bay after a successful load, overriding any page change
            // made while loading. A NONE preselection keeps the current selection.
            if (usePreselectedBay && diffuserToSetup != null && preselectedBayType != DiffuserBayType.NONE) {
                _selectedBayType.update { preselectedBayType }
            }
            // Reached after a Fail as well, so continuous observation still starts; only a thrown
            // exception returns before this point.
            startDiffuserObservation()
        }
    }

    /**
     * Maps a failure to a single UI reaction and then logs it as a warning. BLE tune failures are
     * unwrapped to their cause first, and cancellations become a generic error. Branch order
     * matters: an exception whose message contains "Connection refused" takes the connectivity
     * branch even if it is also a REST error. A DeviceOfflineException only raises the offline
     * flag. With useDefaultDiffuserOfflineInfoSheet set but no message, nothing is shown.
     */
    internal fun handleRequestError(
        throwable: Throwable,
        useDefaultDiffuserOfflineInfoSheet: Boolean = false,
        diffuserOfflineMessage: Int? = null
    ) {
        var error = throwable
        // A tune exception without a cause becomes an UnknownError, which then goes through the
        // same checks as any other error.
        if (error is BleDeviceTuneCmdException) {
            error = error.tuneCause ?: UnknownError("Unknown error happened")
        }
        // Coroutine cancellation arrives as this java.util.concurrent type, because
        // kotlinx.coroutines aliases it on the JVM. It is replaced with a plain Error so the user
        // sees the retry message.
        val requestError = if (error is CancellationException) {
            Error(resourceProvider.getString(R.string.error_something_went_wrong_try_again))
        } else {
            error
        }
        when {
            isNetworkConnectivityIssue(requestError) -> {
                handleErrorWithOkDialog(
                    R.string.global_uh_oh,
                    R.string.rest_error_dialog_diffuser_unreachable_will_retry
                )
            }

            isRestError(requestError) -> {
                if (hasRestErrorInfo(requestError, resourceProvider)) {
                    handleRestErrorInfo(getRestErrorInfo(requestError, resourceProvider))
                } else {
                    handleErrorWithInfoSheet(getErrorMessage(requestError, resourceProvider))
                }
            }

            requestError is TimeoutException -> {
                handleErrorWithOkDialog(
                    R.string.global_uh_oh,
                    R.string.rest_error_dialog_diffuser_unreachable_will_retry
                )
            }

            requestError is DeviceOfflineException -> {
                _isDiffuserOfflineErrorVisible.update { true }
            }

            // Reached only by errors that none of the earlier branches claim, such as the generic
            // Exception built by checkDiffuserOnline.
            useDefaultDiffuserOfflineInfoSheet -> {
                if (diffuserOfflineMessage != null) {
                    handleDiffuserOfflineErrorWithInfoSheet(diffuserOfflineMessage)
                }
            }

            else -> {
                handleErrorWithInfoSheet(resourceProvider.getString(R.string.error_something_went_wrong_try_again))
            }
        }
        Timber.w(this, "Operation error", requestError)
    }

    /**
     * Matches either by exception type or by known phrases in the message, so a wrapped error that
     * carries only the text still counts. Example: Exception("connect failed: Connection refused")
     * matches, while an exception with a null message can match only by type.
     */
    private fun isNetworkConnectivityIssue(throwable: Throwable): Boolean {
        val message = throwable.message ?: ""
        return message.contains("Unable to resolve host") ||
            message.contains("No address associated with hostname") ||
            message.contains("Network is unreachable") ||
            message.contains("Connection refused") ||
            message.contains("Connection timed out") ||
            throwable is UnknownHostException ||
            throwable is ConnectException ||
            throwable is SocketTimeoutException
    }

    /**
     * Returns null when either snapshot is missing; otherwise returns the detectedSmartVials the
     * use case finds by comparing the two diffusers.
     */
    private fun newSmartVialsInDiffuser(
        originDiffuserData: HomeDiffuser?,
        newDiffuserData: HomeDiffuser?
    ): List<DetectedSmartVialData>? =
        if (originDiffuserData != null && newDiffuserData != null) {
            val input = NewSmartVialsInput(originDiffuserData, newDiffuserData)
            detectNewSmartVialsUseCase.run(input).detectedSmartVials
        } else null

    /**
     * Runs under its own call type, which setupDiffuserAndFragranceInfo checks so the current
     * status is kept while this observer is alive. Each status gets a fresh
     * DiffuserUpdatingStatusObserver, and collectLatest cancels handling of a status when a newer
     * one arrives.
     */
    private fun observeDiffuserUpdatingStatus() {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.observe_diffuser_update_status"
        ) {
            val requestValues = DiffuserUpdateRequest(
                diffuserId = diffuserId,
                coroutineScope = taskManager.getCoroutineScope(coroutineDispatcher = LocalDispatchers.IO)
            )
            val diffuserUpdateFlow = observeDiffuserUpdateStatusUseCase.run(requestValues)
            diffuserUpdateFlow.collectLatest { status ->
                DiffuserUpdatingStatusObserver(this@FragranceControlViewModel)(status)
            }
        }
    }

    /**
     * Only queues the command; the debounced queue decides whether it is processed.
     */
    private fun onChangeDefaultController(turnOn: Boolean, bay: DiffuserBayType = _selectedBayType.value) {
        val command: ControlCommand = DefaultControllerCommand(bay, turnOn)
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            _controlCommandsQueue.emit(value = command)
        }
    }

    /**
     * Builds a timer that starts now and checks it before queueing. Away mode blocks it with an
     * AWAY_MODE_ACTIVE conflict unless forceUpdate is set, and an offline diffuser shows the
     * timer-specific offline sheet. Times are epoch seconds: at 1000 s with durationInSeconds
     * 1800, the command runs from 1000 to 2800.
     */
    fun onChangeTimer(
        durationInSeconds: Long,
        forceUpdate: Boolean = false
    ) {
        val activeController = diffuser.activeController

        // In oscillation mode the timer takes the intensity of the bay currently diffusing,
        // matched by bay index in the oscillation states, and MEDIUM when none matches. Otherwise
        // it uses the selected bay's intensity.
        val isInOscillationMode = diffuser.autoAlternateFragrances?.isDiffuserDiffusingInOscillationMode() == true

        val activeBay = _selectedBayType.value

        val selectedBayIntensity = if (isInOscillationMode) {
            diffuser.autoAlternateFragrances?.diffuserOscillation?.states
                ?.firstOrNull { it.bay.bayIndex == diffuser.autoAlternateFragrances?.getCurrentlyDiffusingBayIndex() }
                ?.intensity ?: FragranceIntensity.MEDIUM
        } else {
            diffuser.getBayIntensity(_selectedBayType.value)
        }

        if (!forceUpdate && activeController is AwayModeController) {
            _timerRequestState.update {
                TimerRequestState.Conflict(durationInSeconds, TimerConflictType.AWAY_MODE_ACTIVE)
            }
        } else {
            if (checkDiffuserOnline(true, R.string.diffuser_offline_timer_message)) {
                val currentTimeStamp = System.currentTimeMillis() / 1000
                val controlCommand = TimerCommand(
                    currentTimeStamp,
                    currentTimeStamp + durationInSeconds,
                    activeBay,
                    selectedBayIntensity,
                    forceUpdate
                )
                taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) { _controlCommandsQueue.emit(controlCommand) }
            }
        }
    }

    internal fun logBayToggled(
        bayMode: BayMode,
        bayEventType: BayEventType,
        bay: DiffuserBayType
    ) {
        analyticsRepository.logEvent(
            BayToggled(
                bayMode = bayMode,
                eventType = bayEventType,
                bayType = bay.toAnalyticsEvent(),
                deviceId = diffuserId,
                flow = controlAnalyticFlow
            )
        )
    }

    /**
     * Wearing time is looked up by the command's bay and is null when the cached diffuser has no
     * such bay.
     */
    internal fun logIntensityChangeData(command: IntensityCommand) {
        val bayData = diffuser.bays[command.bay]
        analyticsRepository.logEvent(
            FragranceIntensitySet(
                command.intensity.toDefaultIntensityNum(),
                command.bay.toAnalyticsEvent(),
                bayData?.wearingTime,
                diffuserId,
                initialSourceAnalyticsAppFlow
            )
        )
    }

    /**
     * Builds and stores the screen-view event for the currently selected bay. A bay missing from
     * the diffuser gives an empty SKU and zero for both the added timestamp and the wearing time.
     */
    private fun logScreenViewEvent(homeDiffuser: HomeDiffuser) {
        val bay = selectedBayType.value
        val homeBay = homeDiffuser.bays[bay]
        val fragranceCode = homeBay?.fragranceCode ?: ""
        diffuserControlScreenEvent = DiffuserControlScreenEvent(
            deviceId = homeDiffuser.diffuserId,
            roomName = homeDiffuser.diffuserName.name.value,
            bay = bay.bayIndex,
            intensity = homeDiffuser.getBayIntensity(bay).toDefaultIntensityNum(),
            fragranceSKU = fragranceCode,
            fragranceAddedTimestamp = homeBay?.activatedAt ?: 0,
            wearingTime = homeBay?.wearingTime ?: 0,
            isRunning = homeDiffuser.isActive,
            flow = controlAnalyticFlow
        ).also { logScreenEvent(it) }
    }

    /**
     * Duration is end minus start, in seconds. Fragrance name and vial code come from the local
     * fragrance map and are null when the timer's bay has no entry.
     */
    private fun logTimerTapped(
        timer: DiffuserTimer,
        hasRunningScheduleConflict: Boolean,
        hasFutureScheduleConflict: Boolean
    ) {
        val fragranceDataEntity = _fragranceMapState.value[timer.bayType]
        analyticsRepository.logEvent(
            StartTimerTapped(
                DeviceControlTimerScreenEvent(),
                hasRunningScheduleConflict,
                hasFutureScheduleConflict,
                timer.endTime - timer.startTime,
                timer.bayType.toAnalyticsEvent(),
                fragranceDataEntity?.fragrance?.name,
                fragranceDataEntity?.fragrance?.fragranceVialCode,
                diffuserId
            )
        )
    }

    /**
     * Compares the cached diffuser with an incoming one, so it has to run before the cached
     * snapshot is replaced. New vials are appended to the history, the newest is exposed, and one
     * FragranceAdded event per vial is logged once a screen-view event exists.
     */
    internal fun processAndLogFragranceData(newHomeDiffuser: HomeDiffuser) {
        val smartVials = newSmartVialsInDiffuser(diffuser, newHomeDiffuser)
        smartVials?.let {
            detectedNewSmartVials.addAll(it)
            _detectedNewFragranceData.update { detectedNewSmartVials.lastOrNull() }
            smartVials.forEach { vial ->
                diffuserControlScreenEvent?.let { screenEvent ->
                    val diffuserData = DiffuserData(
                        id = newHomeDiffuser.diffuserId,
                        diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(newHomeDiffuser.diffuserModel),
                        hw = newHomeDiffuser.info.hwVersion.toString(),
                        fw = newHomeDiffuser.info.fwVersion.toString(),
                        diffuserName = newHomeDiffuser.diffuserName.name.value
                    )
                    logEvent(
                        FragranceAdded(
                            screenEvent,
                            diffuserData,
                            vial.bayType.toAnalyticsEvent(),
                            vial.fragranceCode ?: "",
                            vial.fragranceName ?: "",
                            FragranceInsertionMethod.SMART_VIAL,
                            EventType.APP
                        )
                    )
                }
            }
        }
    }

    /**
     * Skipped while a previous default-bay request is still running, so repeated taps do not stack
     * requests.
     */
    internal fun requestDefaultControllerBayChange(command: DefaultControllerCommand) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.update_default_bay")) {
            taskManager.launch("com.daldevio.android.call_type.update_default_bay", LocalDispatchers.IO) {
                val initialDiffuser = diffuser

                // A running schedule is sent as its bay plus its end time, converted to UTC
                // seconds with the schedule's timezone; the value is null when no schedule runs.
                val runningSchedule = initialDiffuser.getRunningSchedule()
                val bayAndEndTime = runningSchedule?.let {
                    Pair(
                        it.first,
                        it.second.getEndTimeInUtcSeconds(initialDiffuser.scheduling.timezone)
                    )
                }
                val isActiveTimer = initialDiffuser.getPendingController() is TimerController
                val requestValue = DefaultActiveBayRequestValues(
                    deviceId = initialDiffuser.diffuserId,
                    bayType = if (command.turnOn) {
                        command.bay
                    } else {
                        DiffuserBayType.NONE
                    },
                    enabled = isActiveTimer,
                    settings = bayAndEndTime
                )
                // Turning on always reports ALWAYS_ON. Turning off reports what it interrupts,
                // with TIMER checked before SCHEDULE: turning off with a pending timer and a
                // running schedule reports TIMER.
                val bayMode = when {
                    command.turnOn -> BayMode.ALWAYS_ON
                    isActiveTimer -> BayMode.TIMER
                    bayAndEndTime != null -> BayMode.SCHEDULE
                    else -> BayMode.ALWAYS_ON
                }
                val bayEventType = when {
                    command.turnOn -> BayEventType.STARTED
                    else -> BayEventType.STOPPED
                }
                val flow = tuneDefaultActiveBayUseCase.run(requestValue)
                // Every response event goes to handleDefaultBayChangeEvent together with the
                // pre-request snapshot; collectLatest drops handling of an event once a newer one
                // arrives.
                flow.collectLatest {
                    handleDefaultBayChangeEvent(isActiveTimer, command, initialDiffuser, bayAndEndTime, bayMode, bayEventType, it)
                }
            }
        }
    }

    internal fun requestIntensityChange(command: IntensityCommand) {
        // Cancel any ongoing intensity tuning job
        tuneIntensityWifiJob?.cancel()
        // Unlike the other requests, this one is not skipped while its call type runs; the
        // previous job was cancelled above, so the newest intensity wins.
        tuneIntensityWifiJob = taskManager.launch("com.daldevio.android.call_type.set_fragrance_intensity", LocalDispatchers.IO) {
            val initialDiffuser = diffuser
            val hasDefaultAutoAlternateMode = initialDiffuser.autoAlternateFragrances?.isDiffuserDiffusionModeOscillationMultiBay() == true
            val defaultController = initialDiffuser.activeController
            // Keep the pending controller only when the command targets the active bay outside oscillation multi-bay mode
            val controller = when {
                hasDefaultAutoAlternateMode -> DefaultController(command.bay)
                defaultController.bayType == command.bay -> {
                    initialDiffuser.getPendingController()
                }

                else -> {
                    DefaultController(command.bay)
                }
            }
            val requestValue = BayIntensityRequestValues(
                deviceId = initialDiffuser.diffuserId,
                bayType = command.bay,
                intensity = command.intensity,
                controller = controller
            )
            // Recorded before sending, so it holds the last requested value even if this job is
            // cancelled during the delay.
            lastSetIntensityCommand = command.intensity
            // With the immersive experience enabled, the UI shows the new intensity at once and
            // then waits 1.5 s. A newer command in that window cancels this job before anything is
            // sent.
            if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
                updateImmersiveBayFragranceIntensity(
                    command.bay,
                    command.intensity
                )
                delay(1500)
            }
            val flow = tuneBayIntensityWifiUseCase.run(requestValue)
            flow.collectLatest {
                handleIntensityChangeEvent(command, initialDiffuser, it)
            }
        }
    }

    /**
     * Skipped while a timer request is running. The state is reset to Idle first, so a previous
     * conflict or result does not linger.
     */
    internal fun requestTimerChange(command: TimerCommand) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.update_timer")) {
            taskManager.launch(
                callType = "com.daldevio.android.call_type.update_timer"
            ) {
                _timerRequestState.update { Idle }
                val initialDiffuser = diffuser
                val timer = DiffuserTimer(
                    startTime = command.startTime,
                    endTime = command.endTime,
                    bayType = command.bay,
                    fragranceIntensity = command.intensity
                )
                val requestValue = TuneTimerRequest(
                    deviceId = diffuserId,
                    timer = timer,
                    repeating = command.forceUpdate
                )
                // A running-schedule conflict is found by looking up the active controller's raw
                // key in the active schedules. forceUpdate serves both as the future-conflict flag
                // in analytics and as the repeating flag of the request.
                val hasRunningScheduleConflict =
                    initialDiffuser.scheduling.activeSchedules[initialDiffuser.activeController.raw] != null
                val hasFutureScheduleConflict = command.forceUpdate
                logTimerTapped(
                    timer = timer,
                    hasRunningScheduleConflict = hasRunningScheduleConflict,
                    hasFutureScheduleConflict = hasFutureScheduleConflict
                )
                val timerDurationInSeconds = command.endTime - command.startTime
                val flow = tuneTimerUseCase.run(requestValue)
                flow.collectLatest {
                    handleTimerChangeEvent(timer, command, timerDurationInSeconds, initialDiffuser, it)
                }
            }
        }
    }

    /**
     * Rebuilds the whole fragrance map from the diffuser's bays. Bays the diffuser does not report
     * disappear, and a SECOND_BAY on a PURA_MINI is always dropped. With
     * shouldUpdateFragranceIntensity false, the locally saved intensity wins, so an intensity the
     * user just tapped is not overwritten by the device's older value. A bay with no saved entry
     * takes the device value.
     */
    private fun setFragranceInfo(
        homeDiffuser: HomeDiffuser,
        shouldUpdateFragranceIntensity: Boolean
    ) {
        val updatedFragranceMap = mutableMapOf<DiffuserBayType, DiffuserBayFragrance>()
        val bays = homeDiffuser.bays
            .filter { !(homeDiffuser.diffuserModel == DiffuserModel.PURA_MINI && it.key == DiffuserBayType.SECOND_BAY) }
        bays.forEach { (bayType, homeDiffuserBay) ->
            val currentlySavedFragrance = _fragranceMapState.value[bayType]
            // A bay without a fragrance gets UNSET_FRAGRANCE, and isFragranceSet below depends on
            // whether that entity has an id.
            val fragrance = homeDiffuserBay.fragrance ?: DataFragranceEntity.UNSET_FRAGRANCE
            updatedFragranceMap[bayType] = DiffuserBayFragrance(
                fragrance = fragrance,
                isDiffuserBayDataLoaded = true,
                refilled = homeDiffuserBay.refilled,
                intensity = if (shouldUpdateFragranceIntensity) {
                    homeDiffuser.getBayIntensity(bayType)
                } else {
                    currentlySavedFragrance?.intensity ?: homeDiffuser.getBayIntensity(bayType)
                },
                fragranceRemainingPercentage = homeDiffuserBay.fragranceRemaining?.percentage,
                fragranceRemainingExpectedDuration = homeDiffuserBay.fragranceRemaining?.expectedDuration,
                isFragranceOut = homeDiffuserBay.isFragranceOut,
                isFragranceLow = homeDiffuserBay.isFragranceLow,
                wearingTimeSinceLastActivation = homeDiffuserBay.getWearingTimeSinceLastActivation(),
                activationTime = homeDiffuserBay.activatedAt,
                isFragranceSet = fragrance.hasId(),
                isDataUpdated = homeDiffuserBay.dataStatus != null
            )
        }
        _fragranceMapState.update { updatedFragranceMap.toMap() }
    }

    /**
     * Does nothing for null. The parameter shadows the cached diffuser property, which this method
     * never writes.
     */
    internal fun setupDiffuserAndFragranceInfo(
        diffuser: HomeDiffuser?,
        shouldUpdateFragranceIntensity: Boolean = false
    ) {
        diffuser?.let {
            val status = _baseDiffuserUiState.value.updateStatus
            // During OTA this starts the update observer and keeps the current status. While that
            // observer is still running the status is also kept; otherwise it is reset to IDLE.
            val validStatus = when {
                diffuser.isOtaInProgress -> {
                    observeDiffuserUpdatingStatus()
                    status
                }

                taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_update_status") -> status
                else -> DiffuserUpdateStatus.IDLE.let { if (status == it) status else it }
            }
            _baseDiffuserUiState.update {
                FragranceControlUiData(
                    isInitialized = diffuser.isInitialized,
                    isOnline = diffuser.isOnline,
                    name = diffuser.diffuserName.name,
                    activeController = diffuser.activeController,
                    schedules = diffuser.scheduling,
                    activeBay = diffuser.activeBayType,
                    timer = diffuser.timer,
                    updateStatus = validStatus,
                    model = diffuser.diffuserModel
                )
            }
            // The immersive state is remapped with the currently selected bay and gets the same
            // status as the base UI state, before the fragrance info is rebuilt.
            val updatedUiState = ImmersiveUiStateMapper.map(
                diffuser,
                _immersiveUiState.value,
                _selectedBayType.value
            ).copy(status = validStatus)
            _immersiveUiState.update { updatedUiState }
            setFragranceInfo(diffuser, shouldUpdateFragranceIntensity)
        }
    }

    /**
     * Guarded by its call type, so repeated startDataObservation calls keep a single collector.
     */
    private fun startDeviceDataFetchAndConnectionStatusObservation() {
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser_observer_connection_status")) {
            taskManager.launch(
                callType = "com.daldevio.android.call_type.observe_diffuser_observer_connection_status",
                coroutineDispatcher = LocalDispatchers.IO
            ) {
                val observationFlow = observeDataFetchAndConnectionStatus.run()
                observationFlow.collectLatest { connectionStatus ->
                    handleFetchAndConnectionStatusEvent(connectionStatus)
                }
            }
        }
    }

    /**
     * Each response goes to a new FragranceControlViewModelDiffuserObservationHandler;
     * collectLatest cancels a handler that is still running when the next response arrives.
     */
    private fun startDiffuserObservation() {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.observe_diffuser"
        ) {
            val request = DiffuserRequest(diffuserId = diffuserId)
            val diffuserFlow = observeDiffuserUseCase.run(request)
            diffuserFlow.collectLatest { response ->
                FragranceControlViewModelDiffuserObservationHandler(this@FragranceControlViewModel).handle(response)
            }
        }
    }

    /**
     * Guarded so only one collector consumes the queue. Debounce keeps a command only if no other
     * command follows within that command's window: 400 ms for intensity, 200 ms for the rest.
     * Rapid intensity taps therefore pass only the last one, and a timer command arriving within
     * 400 ms of an intensity command replaces it.
     */
    private fun subscribeToControlCommandsQueue() {
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_control_commands_queue")) {
            taskManager.launch("com.daldevio.android.call_type.observe_control_commands_queue", LocalDispatchers.IO) {
                _controlCommandsQueue
                    .debounce { if (it is IntensityCommand) 400L else 200L }
                    .onEach { FragranceControlViewModelControlCommandHandler(this@FragranceControlViewModel).handle(it) }.collect()
            }
        }
    }

    /**
     * No-op when the bay has no immersive state, so bays outside the model's set are never added.
     */
    private fun updateBayFragranceStatusUiState(
        bayType: DiffuserBayType,
        update: (ImmersiveFragrance) -> ImmersiveFragrance
    ) {
        _immersiveUiState.value.bayStates[bayType]?.let { currentBayState ->
            updateBayInImmersiveUiState(
                bayType,
                update(currentBayState)
            )
        }
    }

    /**
     * Writes into a fresh copy of the bay map, so the emitted state never shares its map with the
     * previous one.
     */
    private fun updateBayInImmersiveUiState(
        bayToUpdate: DiffuserBayType,
        newState: ImmersiveFragrance
    ) {
        _immersiveUiState.update { currentState ->
            currentState.copy(
                bayStates = currentState.bayStates.toMutableMap().apply {
                    this[bayToUpdate] = newState
                }
            )
        }
    }

    /**
     * Works on a copy of the map and publishes it only when the bay already exists; an unknown bay
     * leaves the state unchanged.
     */
    private fun updateFragranceMapState(
        bayType: DiffuserBayType,
        updateState: (DiffuserBayFragrance) -> DiffuserBayFragrance
    ) {
        val newMap = _fragranceMapState.value.toMutableMap()
        newMap[bayType]?.let {
            newMap[bayType] = updateState(it)
            _fragranceMapState.update { newMap }
        }
    }

    internal fun updateImmersiveActiveLightSettings(newDiffuserLightSettings: DiffuserLightSettings) {
        _immersiveUiState.update { currentState ->
            currentState.copy(
                lightSettings = newDiffuserLightSettings
            )
        }
    }

    private fun updateImmersiveBayFragranceIntensity(
        bayType: DiffuserBayType,
        newIntensity: FragranceIntensity
    ) {
        updateBayFragranceStatusUiState(bayType) { currentBayState ->
            currentBayState.copy(
                intensity = ImmersiveFragranceIntensity.fromBaseIntensity(newIntensity)
            )
        }
    }

    internal fun updateImmersiveIntensityProgress(
        bayType: DiffuserBayType,
        showProgress: Boolean
    ) {
        updateBayFragranceStatusUiState(bayType) { currentBayState ->
            currentBayState.copy(
                progress = currentBayState.progress.copy(
                    showIntensityProgress = showProgress
                )
            )
        }
    }

    internal fun updateImmersiveStartStopProgress(
        bayType: DiffuserBayType,
        showProgress: Boolean
    ) {
        updateBayFragranceStatusUiState(bayType) { currentBayState ->
            currentBayState.copy(
                progress = currentBayState.progress.copy(
                    showStartStopProgress = showProgress
                )
            )
        }
    }

    /**
     * Remaps the immersive state from the cached diffuser, which is skipped until the diffuser is
     * initialized. It then reconciles the light settings against pendingLightCommands.
     */
    internal fun updateImmersiveUiState() {
        val currentDiffuser = diffuser
        val selectedBay = _selectedBayType.value

        if (currentDiffuser.isInitialized) {
            var newUiState = ImmersiveUiStateMapper.map(
                diffuser = currentDiffuser,
                currentState = _immersiveUiState.value,
                selectedBayForDefaults = selectedBay
            )

            if (pendingLightCommands.isNotEmpty()) {
                val incomingLightSettings = newUiState.lightSettings
                val currentImmersiveUiLightSettings = _immersiveUiState.value.lightSettings

                // Example: with pending [A, B], the device reports A. A is removed and B is still
                // pending, so the UI keeps showing B instead of flashing back to A. When B arrives
                // the list empties and B is accepted, and an incoming value that matches nothing
                // is accepted as is.
                val indexOfCommandToRemove = pendingLightCommands.indexOf(incomingLightSettings)

                if (indexOfCommandToRemove >= 0) {
                    pendingLightCommands.removeAt(indexOfCommandToRemove)

                    if (pendingLightCommands.isNotEmpty()) {
                        newUiState = newUiState.copy(
                            lightSettings = currentImmersiveUiLightSettings
                        )
                    }
                } else {
                    // No pending command matches the incoming light settings, so drop all pending commands
                    pendingLightCommands.clear()
                }
            }

            _immersiveUiState.update { newUiState }
        }
    }

    private fun updateIntensityInFragranceMap(bay: DiffuserBayType, intensity: FragranceIntensity) {
        updateFragranceMapState(bay) { currentFragranceDetails ->
            currentFragranceDetails.copy(
                intensity = intensity
            )
        }
    }

    /**
     * Null arguments keep the current immersive value, so a toggle changes only isActive. A
     * still-active previous light job is cancelled first.
     */
    private fun updateLightSettings(
        isLightEnabled: Boolean? = null,
        color: Int? = null,
        brightness: Int? = null
    ) {
        lightChangeJob?.let {
            if (it.isActive) it.cancel()
        }
        try {
            lightChangeJob = taskManager.launch(
                callType = "com.daldevio.android.call_type.set_nightlight",
                coroutineDispatcher = LocalDispatchers.IO
            ) {
                // Read inside the job, so it already includes the optimistic value of any earlier,
                // cancelled change.
                val currentSettings = _immersiveUiState.value.lightSettings

                val newSettings = DiffuserLightSettings(
                    isLightEnabled ?: currentSettings.isActive,
                    color ?: currentSettings.color,
                    brightness ?: currentSettings.brightness
                )
                val requestValue = UpdateLightSettingsRequest(
                    diffuserId,
                    newSettings,
                    _immersiveUiState.value.activeController,
                    true
                )
                // Before the delay, the new settings are recorded, added to the pending list and
                // shown immediately.
                lastSetLightSettingsCommand = newSettings
                lastLightUiUpdateTimestamp = System.currentTimeMillis()
                pendingLightCommands.add(newSettings)
                updateImmersiveActiveLightSettings(newSettings)

                // During this 750 ms window another change cancels the job before the request goes
                // out, so a slider drag sends only its final value.
                delay(750L)
                val flow = updateLightSettingsUseCase.run(requestValue)
                // Each response is handled with both the settings from before the change and the
                // requested ones.
                flow.collectLatest { response ->
                    FragranceControlViewModelLightSettingsHandler(this@FragranceControlViewModel, isLightEnabled, brightness, currentSettings, newSettings).handle(response)
                }
            }
        } catch (e: Exception) {
            handleRequestError(e)
        }
    }

    internal fun updateShowProgressInFragranceMap(
        bayType: DiffuserBayType,
        showProgress: Boolean
    ) {
        updateFragranceMapState(bayType) { currentFragranceDetails ->
            currentFragranceDetails.copy(
                showIntensityProgress = showProgress
            )
        }
    }

    val autoAlternateFragrancesData: AutoAlternateFragrances?
        get() = diffuser.autoAlternateFragrances

    /**
     * Online is checked first, so an offline diffuser never reports incomplete setup here.
     */
    fun isDiffuserWithSetupIncomplete(): Boolean = diffuser.isOnline && diffuser.isSetupIncomplete()

    fun onDetectedSmartVialDismissed() {
        _detectedNewFragranceData.value = null
    }

    fun onDismissDiffuserOfflinePopup() {
        _isDiffuserOfflineErrorVisible.update { false }
    }

    /**
     * Cycles the selected bay to its next intensity, starting at MEDIUM when the bay has no entry
     * or no intensity. It updates the map at once and then queues the command; an offline diffuser
     * gets the default offline handling instead. In oscillation multi-bay mode the controller is
     * replaced by a string, which is never an AwayModeController, so the away-mode prompt is
     * skipped.
     */
    fun onFragranceIntensityChanged() {
        if (checkDiffuserOnline()) {
            val hasDefaultAutoAlternateMode = diffuser.autoAlternateFragrances?.isDiffuserDiffusionModeOscillationMultiBay() == true
            val activeController = if (hasDefaultAutoAlternateMode) "default" else diffuser.activeController
            val activeBay = _selectedBayType.value

            if (activeController is AwayModeController) {
                _visibleDiffuserControlPromptType.update { FragranceControlPromptType.AWAY_MODE_ACTIVE }
            } else {
                val currentIntensity =
                    _fragranceMapState.value[_selectedBayType.value]?.intensity

                val newIntensity =
                    currentIntensity?.getNextIntensity() ?: FragranceIntensity.MEDIUM
                updateIntensityInFragranceMap(_selectedBayType.value, newIntensity)

                val controlCommand: ControlCommand =
                    IntensityCommand(newIntensity, activeBay)
                taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                    _controlCommandsQueue.emit(value = controlCommand)
                }
            }
        }
    }

    /**
     * Ignored while offline or while a default-bay or timer request is still running. Without
     * forceUpdate, away mode and schedules raise a prompt instead. Otherwise the bay is toggled:
     * stopped if it is the one diffusing, started if not.
     */
    fun onToggleHeaterState(forceUpdate: Boolean, bay: DiffuserBayType = _selectedBayType.value) {
        if (checkDiffuserOnline() &&
            !taskManager.isRunning("com.daldevio.android.call_type.update_default_bay") &&
            !taskManager.isRunning("com.daldevio.android.call_type.update_timer")
        ) {
            val activeController = diffuser.activeController
            // In oscillation mode, diffusing means the bay currently taking its turn, compared by
            // index; otherwise it means the active bay.
            val isCurrentlyDiffusingIntendedBay =
                if (diffuser.autoAlternateFragrances?.isDiffuserDiffusingInOscillationMode() == true) {
                    diffuser.autoAlternateFragrances?.getCurrentlyDiffusingBayIndex() == bay.bayIndex
                } else {
                    diffuser.activeBayType == bay
                }

            when {
                !forceUpdate && activeController is AwayModeController -> {
                    _visibleDiffuserControlPromptType.update {
                        FragranceControlPromptType.AWAY_MODE_ACTIVE
                    }
                }

                // Stopping the bay a schedule is running asks to turn the schedule off and logs
                // the schedule as ignored. Starting another bay during a schedule shows the
                // interruption prompt instead.
                !forceUpdate && activeController is ScheduleController && isCurrentlyDiffusingIntendedBay -> {
                    _visibleDiffuserControlPromptType.update {
                        FragranceControlPromptType.TURN_OFF_SCHEDULE
                    }
                    diffuser.toScheduleStateChangedEvent(
                        ScheduleState.IGNORED,
                        initialSourceAnalyticsAppFlow
                    )?.let { logEvent(it) }
                }

                !forceUpdate && activeController is ScheduleController -> {
                    _visibleDiffuserControlPromptType.update {
                        FragranceControlPromptType.ALWAYS_ON_INTERRUPTS_ACTIVE_SCHEDULE
                    }
                }

                else -> {
                    if (isCurrentlyDiffusingIntendedBay) {
                        onChangeDefaultController(turnOn = false, bay = bay)
                    } else {
                        onChangeDefaultController(turnOn = true, bay = bay)
                    }
                }
            }
        }
    }

    /**
     * Logs at most once per refill of a bay by comparing the stored refill value with the bay's
     * current one. Example: stored 500 and current 500 returns; current 900 stores 900 and logs,
     * and a second call then returns. A bay missing from the map logs nothing.
     */
    fun recordNoFragranceSmellEvent() {
        val currentBayType = _selectedBayType.value
        val noFragranceSmellReported = preferences.getNoFragranceSmellReported(diffuserId, currentBayType)
        val currentBayDetails = _fragranceMapState.value[currentBayType]
        if (currentBayDetails == null || noFragranceSmellReported == currentBayDetails.refilled) {
            return
        } else {
            preferences.setNoFragranceSmellReported(diffuserId, currentBayType, currentBayDetails.refilled)
            analyticsRepository.logEvent(
                NoFragranceSmelled(
                    currentBayDetails.wearingTimeSinceLastActivation,
                    currentBayDetails.refilled.elapsedSecondsSinceTimestamp()
                        .toDuration(DurationUnit.SECONDS)
                        .inWholeSeconds,
                    currentBayDetails.fragrance?.name,
                    currentBayDetails.fragrance?.fragranceVialCode,
                    diffuserId,
                    initialSourceAnalyticsAppFlow
                )
            )
        }
    }

    fun resetDiffuserControlConfirmPrompt() {
        _visibleDiffuserControlPromptType.update { null }
    }

    fun resetTimerRequestState() {
        _timerRequestState.update { Idle }
    }

    /**
     * Order matters: tasks are disposed first so no old collector refills the map. The bays are
     * then marked unloaded, cached diffuser data is cleared, and observation restarts.
     */
    fun restartDataObservation() {
        stopDataObservation()
        _fragranceMapState.update {
            it.mapValues { entry ->
                entry.value.copy(isDiffuserBayDataLoaded = false)
            }
        }
        clearDiffusersDataUseCase.run()
        startDataObservation()
    }

    /**
     * Starts the connection-status observer and the command queue subscriber before the fetch.
     * Until the first successful load, the header shows online with an empty name, and
     * usePreselectedBay is true only then.
     */
    fun startDataObservation() {
        startDeviceDataFetchAndConnectionStatusObservation()
        val diffuserInitialized = _baseDiffuserUiState.value.isInitialized
        if (!diffuserInitialized)
            _baseDiffuserUiState.update { currentState ->
                currentState.copy(
                    isOnline = true,
                    name = EmojiString(""),
                )
            }
        subscribeToControlCommandsQueue()
        getInitialDiffuserInfo(usePreselectedBay = diffuserInitialized.not())
    }

    /**
     * Disposes every task launched through the task manager, including the queue subscriber and
     * the observers; startDataObservation starts them again.
     */
    fun stopDataObservation() {
        taskManager.disposeAllGracefully()
    }

    fun toggleLight(isLightEnabled: Boolean) {
        updateLightSettings(isLightEnabled = isLightEnabled)
    }

    fun updateLightPickerVisibilityState(isVisible: Boolean) {
        _immersiveUiState.update { _immersiveUiState.value.copy(isLightPickerVisible = isVisible) }
    }

    /**
     * Pager index 1 becomes fromBayIndex(2). Moving to another bay of an initialized diffuser
     * first refreshes info with device intensities while the old bay is still selected, so that
     * refresh maps immersive state for the old bay. updateImmersiveUiState then remaps it for the
     * new one.
     */
    fun updateSelectedBayPageAndRefreshStates(fragrancePagerIndex: Int) {
        // NOTE: FragrancePager uses 0-index, DiffuserBayType uses 1-index
        val pagerIndexToBayType = DiffuserBayType.fromBayIndex(fragrancePagerIndex + 1)
        val oldSelectedBay = _selectedBayType.value
        val diffuserInitialized = _baseDiffuserUiState.value.isInitialized
        val diffuserFragranceChanged = pagerIndexToBayType != oldSelectedBay
        if (diffuserFragranceChanged && diffuserInitialized) {
            setupDiffuserAndFragranceInfo(
                diffuser = diffuser,
                shouldUpdateFragranceIntensity = true
            )
        }
        _selectedBayType.update {
            pagerIndexToBayType
        }
        // Refresh the immersive state for the selected bay
        updateImmersiveUiState()
    }

    /**
     * Public entry point that passes all three values, so none of them falls back to the current
     * immersive settings.
     */
    fun updateLightSettings(diffuserLightSettings: DiffuserLightSettings) {
        this.updateLightSettings(
            isLightEnabled = diffuserLightSettings.isActive,
            color = diffuserLightSettings.color,
            brightness = diffuserLightSettings.brightness
        )
    }
}
