/*
 * Backs the diffuser settings screen by observing one diffuser and turning each snapshot into
 * screen state. A single observation task feeds every snapshot through one path: the first
 * snapshot builds the Loaded state from Loading, and later ones are first compared with the
 * previous snapshot to find newly inserted smart vials, then merged into the existing Loaded
 * state. The same state also holds per-bay flags and vial URLs, pending-change keys for ambient
 * mode requests, and an away-mode flag that is forced off without background location permission.
 * Observation must deliver a value before toggleAmbientMode or unclaimDevice run, because both
 * read the lateinit diffuser, and toggleAmbientMode needs a Loaded state. stopDiffuserObservation
 * returns the state to Loading, so the next observation rebuilds the screen from scratch.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.daldevio.base.analytics.AmbientModeSet
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.ForgetDeviceCompleted
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffuserSettingsMainScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FailedToLoadDiffuserException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import com.daldevio.datasources.usecase.ObserveDiffuserUseCase
import com.daldevio.datasources.usecase.TuneAmbientLightWifiUseCase
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import com.daldevio.devicesetup.diffusersettings.ChangeWaitingForResponse
import com.daldevio.devicesetup.diffusersettings.DiffuserSettingsScreenUiState

import java.util.concurrent.TimeoutException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.DiffuserBayConfig as DeviceWithBaysState
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.R
import unnamed.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

/**
 * Registered through Koin annotations; the use cases below are resolved lazily through inject(),
 * so each is fetched on first use.
 */
@KoinViewModel
class DiffuserSettingsViewModel(
    application: Application,
) : BaseViewModel(application),
    Loggable {
    /**
     * Domain and tag required by Loggable; log output for this screen carries this tag string.
     */
    override val domain: Domain
        get() = Domain.DEVICESETUP
    override val fileName: String
        get() = "DiffuserControlSettingsViewModel"

    private val tuneAmbientLightWifiUseCase: TuneAmbientLightWifiUseCase by inject()
    private val observeDiffuserUseCase: ObserveDiffuserUseCase by inject()
    private val unclaimDeviceUseCase: UnclaimDeviceUseCase by inject()
    private val detectNewSmartVialsUseCase: DetectNewSmartVialsUseCase by inject()
    /**
     * Reassigned on every successful snapshot; reading it before the first one arrives throws
     * UninitializedPropertyAccessException, which both toggleAmbientMode and unclaimDevice would
     * hit.
     */
    lateinit var diffuser: HomeDiffuser
    /**
     * Per-bay presentation data kept outside uiState; its bayFlags and bayVials maps are rewritten
     * for each bay by setupBayData on every snapshot.
     */
    val deviceWithBaysViewModel = DeviceWithBaysState()
    /**
     * Handle of the running observation, kept so stopDiffuserObservation can cancel it; null
     * before the first start and after a stop.
     */
    private var diffuserObserverJob: Job? = null
    /**
     * Switches to true only after a successful unclaim and is never reset in this class.
     */
    private val _deviceSuccessfullyUnclaimed = MutableStateFlow(false)
    val deviceSuccessfullyUnclaimed = _deviceSuccessfullyUnclaimed.asStateFlow()
    /**
     * Rebuilt from each received snapshot and stays null until the first one, so callers must
     * handle the null case.
     */
    var deviceDetailsEntity: DeviceDetailsEntity? = null
        private set
    /**
     * Baseline for smart-vial detection. It is set from the first snapshot and after every
     * updateStates, so each comparison uses the snapshot just before the current one.
     */
    private var lastReceivedDiffuserData: HomeDiffuser? = null
    /**
     * Lifecycle: Loading, then Loaded on the first snapshot, LoadingFailed on an observation
     * failure, and Loading again on stop or while an unclaim is in progress.
     */
    private val _uiState = MutableStateFlow<DiffuserSettingsScreenUiState>(DiffuserSettingsScreenUiState.Loading)
    val uiState = _uiState.asStateFlow()
    /**
     * Set to true when an unclaim starts and back to false when it fails.
     */
    private var isUnclaiming = false
    /**
     * Newest detected smart vial for the UI, or null while none has been detected.
     */
    private val _detectedNewFragranceData =
        MutableStateFlow<DetectedSmartVialData?>(null)
    val detectedNewFragranceData = _detectedNewFragranceData.asStateFlow()
    /**
     * Accumulates every vial detected during this ViewModel's lifetime and is never cleared here,
     * so its last element is the newest detection overall.
     */
    private val detectedNewSmartVials = ArrayList<DetectedSmartVialData>()

    /**
     * Bay data is refreshed on every call, but Loaded is emitted only while the state is still
     * Loading. Ambient mode is read from the snapshot only here, and later updates keep whatever
     * value the state holds.
     */
    private fun setInitialValuesForState(newHomeDiffuser: HomeDiffuser) {
        newHomeDiffuser.bays.forEach { (bayType, bay) ->
            setupBayData(bayType, bay.fragrance)
        }
        // Every bay gets an entry, with null replaced by UNSET_FRAGRANCE. Example: bays {A: X, B:
        // no fragrance} gives {A: X, B: UNSET_FRAGRANCE}.
        val fragrances = newHomeDiffuser.bays.map { (bayType, bay) -> bayType to (bay.fragrance ?: DataFragranceEntity.UNSET_FRAGRANCE) }.toMap()
        if (uiState.value is DiffuserSettingsScreenUiState.Loading) {
            _uiState.tryEmit(
                DiffuserSettingsScreenUiState.Loaded(
                    isOnline = newHomeDiffuser.isOnline,
                    diffuserId = newHomeDiffuser.diffuserId,
                    diffuserName = newHomeDiffuser.diffuserName,
                    fragrancesMap = fragrances,
                    isAmbientModeEnabled = newHomeDiffuser.ambientMode?.isActive ?: false,
                    isAwayModeEnabled = newHomeDiffuser.awayMode.isActive,
                    isLocationSet = newHomeDiffuser.awayMode.location != null &&
                        newHomeDiffuser.awayMode.location?.coordinates != Coordinates.DEFAULT_COORDINATES,
                    schedulesCount = newHomeDiffuser.scheduling.activeSchedulesCount,
                    diffuserModel = newHomeDiffuser.diffuserModel,
                    timezone = newHomeDiffuser.scheduling.timezone,
                    diffuserInfo = newHomeDiffuser.info,
                    wifiInfo = newHomeDiffuser.wifiInfo,
                    roomProfile = newHomeDiffuser.roomProfile,
                ),
            )
        }
        // Runs after the Loaded emit, so updateAwayModeState sees Loaded and overrides the raw
        // away-mode value taken from the snapshot.
        if (isLocationPermissionMissing()) {
            updateAwayModeState(false)
        }
    }

    /**
     * A bay counts as filled only when its fragrance is non-null and not UNSET_FRAGRANCE; a null
     * fragrance gives an empty vial URL, while UNSET_FRAGRANCE keeps its own vialUrl.
     */
    private fun setupBayData(
        bayType: DiffuserBayType,
        fragrance: DataFragranceEntity?,
    ) {
        deviceWithBaysViewModel.bayFlags[bayType] =
            fragrance != null && fragrance != DataFragranceEntity.UNSET_FRAGRANCE
        deviceWithBaysViewModel.bayVials[bayType] =
            fragrance?.vialUrl ?: ""
    }

    /**
     * Merges a later snapshot into the current Loaded state. Because it copies that state,
     * changesWaitingForResponse and isAmbientModeEnabled carry over unchanged from before.
     */
    private fun updateStates(newHomeDiffuser: HomeDiffuser) {
        newHomeDiffuser.bays.forEach { (bayType, bay) ->
            setupBayData(bayType, bay.fragrance)
        }
        val fragrances = newHomeDiffuser.bays.map { (bayType, bay) -> bayType to (bay.fragrance ?: DataFragranceEntity.UNSET_FRAGRANCE) }.toMap()
        // Unchecked cast: it throws ClassCastException if the state is Loading or LoadingFailed at
        // this point.
        val loadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded
        _uiState.tryEmit(
            loadedState.copy(
                isOnline = newHomeDiffuser.isOnline,
                diffuserId = newHomeDiffuser.diffuserId,
                diffuserName = newHomeDiffuser.diffuserName,
                fragrancesMap = fragrances,
                isAwayModeEnabled = newHomeDiffuser.awayMode.isActive && !isLocationPermissionMissing(),
                isLocationSet = newHomeDiffuser.awayMode.location != null &&
                    newHomeDiffuser.awayMode.location?.coordinates != Coordinates.DEFAULT_COORDINATES,
                schedulesCount = newHomeDiffuser.scheduling.activeSchedulesCount,
                diffuserModel = newHomeDiffuser.diffuserModel,
                timezone = newHomeDiffuser.scheduling.timezone,
                diffuserInfo = newHomeDiffuser.info,
                wifiInfo = newHomeDiffuser.wifiInfo,
                roomProfile = newHomeDiffuser.roomProfile,
            ),
        )
        // Written only after the new state is emitted, so the next snapshot is compared against
        // this one.
        lastReceivedDiffuserData = newHomeDiffuser
    }

    /**
     * Emits a state with the pending key added. If newState is given, the key is added to
     * newState's pending changes; otherwise it is added to the current state, which must then be
     * Loaded. A null key emits the chosen state with its pending changes unchanged.
     */
    private fun addChangeWaitingResponseAndUpdateState(
        changeKey: ChangeWaitingForResponse? = null,
        newState: DiffuserSettingsScreenUiState.Loaded? = null,
    ) {
        newState?.let {
            _uiState.tryEmit(
                it.copy(
                    changesWaitingForResponse =
                        changeKey?.let { key ->
                            it.changesWaitingForResponse.plus(key)
                        } ?: it.changesWaitingForResponse,
                ),
            )
        } ?: run {
            val loadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded
            _uiState.tryEmit(
                loadedState.copy(
                    changesWaitingForResponse =
                        changeKey?.let { key ->
                            loadedState.changesWaitingForResponse.plus(key)
                        } ?: loadedState.changesWaitingForResponse,
                ),
            )
        }
    }

    /**
     * Mirror of the add helper: it removes the key from newState's pending changes or, when
     * newState is null, from the current state's, which must then be Loaded. A null key leaves the
     * pending changes as they are.
     */
    private fun removeChangeWaitingResponseAndUpdateState(
        changeKey: ChangeWaitingForResponse?,
        newState: DiffuserSettingsScreenUiState.Loaded? = null,
    ) {
        newState?.let {
            _uiState.tryEmit(
                it.copy(
                    changesWaitingForResponse =
                        changeKey?.let { key ->
                            it.changesWaitingForResponse.minus(key)
                        } ?: it.changesWaitingForResponse,
                ),
            )
        } ?: run {
            val loadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded
            _uiState.tryEmit(
                loadedState.copy(
                    changesWaitingForResponse =
                        changeKey?.let { key ->
                            loadedState.changesWaitingForResponse.minus(key)
                        } ?: loadedState.changesWaitingForResponse,
                ),
            )
        }
    }

    // region Smart Vial Detected
    private val clipboardManager: ClipboardManager =
        application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Returns null when either snapshot is missing, so nothing is detected without a baseline.
     * Otherwise DetectNewSmartVialsUseCase compares the two snapshots.
     */
    private fun newSmartVialsInDiffuser(
        originDiffuserData: HomeDiffuser?,
        newDiffuserData: HomeDiffuser?,
    ): List<DetectedSmartVialData>? =
        originDiffuserData?.let { originDiffuser ->
            newDiffuserData?.let { newDiffuser ->
                val newSmartVialsInput =
                    DetectNewSmartVialsUseCase.NewSmartVialsInput(
                        currentDiffuserEntity = originDiffuser,
                        newHomeDiffuserEntity = newDiffuser,
                    )
                // Runs synchronously and returns the list of vials the use case judges new.
                detectNewSmartVialsUseCase.run(newSmartVialsInput).detectedSmartVials
            }
        }

    /**
     * Processes and logs fragrance data changes for a diffuser.
     *
     * This function detects newly added fragrances, tracks any fragrance data changes,
     * and logs relevant analytics events. It handles state updates for the UI
     * and maintains an internal record of detected smart vials.
     */
    private fun processAndLogFragranceData(newHomeDiffuser: HomeDiffuser) {
        // A null result (no baseline) skips everything below, including analytics. An empty list
        // still runs the last-vial update, which then points at the newest earlier detection.
        newSmartVialsInDiffuser(lastReceivedDiffuserData, newHomeDiffuser)?.let {
            // Example: V1 was detected earlier and this snapshot adds nothing; lastOrNull is still
            // V1, and the StateFlow does not re-emit an equal value.
            detectedNewSmartVials.addAll(it)
            // Update StateFlow to inform UI about the newest fragrance data
            detectedNewSmartVials.lastOrNull()?.let { vial ->
                _detectedNewFragranceData.value = vial
            } ?: run {
                // Reached only while no vial has been detected at all since the ViewModel was
                // created.
                _detectedNewFragranceData.value = null
            }
            // Logs one FragranceAdded per vial found in this snapshot only; a missing code or name
            // is sent as an empty string.
            it.forEach { vial ->
                logEvent(
                    FragranceAdded(
                        source = DiffuserSettingsMainScreenEvent(AnalyticsAppFlow.DIFFUSER_SETTINGS),
                        diffuser = DiffuserData(
                            newHomeDiffuser.diffuserId,
                            DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(newHomeDiffuser.diffuserModel),
                            newHomeDiffuser.info.hwVersion.toString(),
                            newHomeDiffuser.info.fwVersion.toString(),
                            newHomeDiffuser.diffuserName.name.value,
                        ),
                        bay = vial.bayType.toAnalyticsEvent(),
                        fragranceCode = vial.fragranceCode ?: "",
                        fragranceName = vial.fragranceName ?: "",
                        insertionMethod = FragranceInsertionMethod.SMART_VIAL,
                        eventType = EventType.APP,
                    ),
                )
            }
        }
    }

    // endregion

    private fun handleRequestError(throwable: Throwable) {
        // Three routes: a REST error with mapped info shows that info, a REST error without it
        // shows the message from getErrorMessage, and any other throwable shows its raw message,
        // which may be null.
        if (isRestError(throwable)) {
            if (hasRestErrorInfo(throwable, resourceProvider)) {
                handleRestErrorInfo(getRestErrorInfo(throwable, resourceProvider))
            } else {
                handleErrorWithInfoSheet(getErrorMessage(throwable, resourceProvider))
            }
        } else {
            handleErrorWithInfoSheet(throwable.message)
        }
    }

    /**
     * Checks background location only; missing foreground permission alone does not make this
     * true.
     */
    private fun isLocationPermissionMissing(): Boolean =
        !KnownPermissions.isBackgroundLocationPermitted(getApplication<Application>())

    fun copyDiffuserDataToClipboard(diffuserIntoText: String) {
        // The label comes from device_info_title; the text is copied exactly as given.
        val clipData = ClipData.newPlainText(getString(R.string.device_info_title), diffuserIntoText)
        clipboardManager.setPrimaryClip(clipData)
        showToast(getString(R.string.device_info_copied))
    }

    /**
     * Does nothing while the permission is granted. Otherwise it schedules
     * GeofencePermissionsRevokeWorker and turns away mode off in the state, which takes effect
     * only if the state is Loaded.
     */
    fun disableGeofencingIfMissingPermissions() {
        if (isLocationPermissionMissing()) {
            GeofencePermissionsRevokeWorker.enqueue(getApplication<Application>())
            updateAwayModeState(false)
        }
    }

    fun startDiffuserObservation(diffuserId: String) {
        // The task-type guard stops a second call from starting a parallel collector while the
        // first one is still registered as running.
        if (!taskManager.isRunning(DEVICE_OBSERVE_TYPE)) {
            diffuserObserverJob =
                taskManager.launch(DEVICE_OBSERVE_TYPE) {
                    // collectLatest cancels the handling of an earlier emission if a newer one
                    // arrives before it finishes.
                    observeDiffuserUseCase.run(ObserveDiffuserUseCase.DiffuserRequest(diffuserId, 350)).collectLatest {
                        when (it) {
                            is Value<*> -> {
                                (it.responseValues as ObserveDiffuserUseCase.DiffuserResponse).diffuser?.let { newDiffuser ->
                                    diffuser = newDiffuser
                                    // Rebuilt on every snapshot so it always matches the latest
                                    // reported hardware, firmware and model.
                                    deviceDetailsEntity =
                                        DeviceDetailsEntity(
                                            deviceMacAddress = newDiffuser.deviceMacAddress,
                                            hwVersion = newDiffuser.info.hwVersion,
                                            fwVersion = newDiffuser.info.fwVersion,
                                            operatingEnv = newDiffuser.info.operatingEnv,
                                            model = newDiffuser.diffuserModel.modelCode,
                                        )
                                    // We need to set initial values during first data received to generate
                                    // state for the screen.
                                    if (_uiState.value is DiffuserSettingsScreenUiState.Loading) {
                                        // Storing the first snapshot as the baseline means vials
                                        // already present when the screen opens are never reported
                                        // as new.
                                        lastReceivedDiffuserData = newDiffuser
                                        setInitialValuesForState(newDiffuser)
                                    } else {
                                        // Must run before updateStates, which replaces the
                                        // baseline; in the other order each snapshot would be
                                        // compared with itself.
                                        processAndLogFragranceData(newDiffuser)
                                        updateStates(newDiffuser)
                                    }
                                }
                            }
                            is Fail<*> -> {
                                // A timeout is replaced with FailedToLoadDiffuserException so the
                                // user sees that error instead of the timeout's own message.
                                if (it.throwable is TimeoutException) {
                                    handleRequestError(FailedToLoadDiffuserException())
                                } else {
                                    handleRequestError(it.throwable)
                                }
                                // Emitted after the error is shown, so the screen switches to its
                                // failed layout regardless of which error route was taken.
                                _uiState.tryEmit(DiffuserSettingsScreenUiState.LoadingFailed)
                                Timber.e(this, "Observe device error", it.throwable)
                            }
                            is InProgress<*> -> {
                                // still running
                            }
                        }
                    }
                }
        }
    }

    /**
     * Resetting to Loading is what lets the next startDiffuserObservation rebuild the Loaded state
     * through setInitialValuesForState.
     */
    fun stopDiffuserObservation() {
        diffuserObserverJob?.cancel()
        diffuserObserverJob = null
        _uiState.value = DiffuserSettingsScreenUiState.Loading
    }

    fun toggleAmbientMode(isAmbientModeEnabled: Boolean) {
        // Snapshot taken before the pending key is added. Both success and failure build on the
        // state current when the result arrives, or on this snapshot if the screen is no longer Loaded.
        val currentState = (_uiState.value as DiffuserSettingsScreenUiState.Loaded)
        // The key is added before the request starts, so the UI marks the change as pending right
        // away; this cast also fails if the state is not Loaded.
        addChangeWaitingResponseAndUpdateState(ChangeWaitingForResponse.AMBIENT_MODE_CHANGE)

        taskManager.launch {
            // Uses the latest observed diffuser's id, read when the task runs rather than when the
            // toggle was called.
            tuneAmbientLightWifiUseCase.run(
                TuneAmbientLightWifiUseCase.TuneAmbientLightRequest(
                    deviceId = diffuser.diffuserId,
                    enabled = isAmbientModeEnabled,
                ),
            ).collectLatest {
                when (it) {
                    is Fail<*> -> {
                        Timber.w(
                            this,
                            "Toggle ambient mode error - desired state $isAmbientModeEnabled",
                            it.throwable,
                        )
                        // On failure the switch keeps its previous value, which is only written on success.
                        removeChangeWaitingResponseAndUpdateState(
                            ChangeWaitingForResponse.AMBIENT_MODE_CHANGE,
                            _uiState.value as? DiffuserSettingsScreenUiState.Loaded ?: currentState,
                        )
                        // The error is surfaced after the pending key is removed, so the switch is
                        // no longer shown as busy when the message appears.
                        handleRequestError(it.throwable)
                    }
                    is Value<*> -> {
                        Timber.i(this, "Ambient mode updated to $isAmbientModeEnabled")
                        // Analytics are sent only for a confirmed change, never for failed
                        // attempts.
                        analyticsRepository.logEvent(AmbientModeSet(isAmbientModeEnabled, diffuser.diffuserId))
                        removeChangeWaitingResponseAndUpdateState(
                            changeKey = ChangeWaitingForResponse.AMBIENT_MODE_CHANGE,
                            newState = (_uiState.value as? DiffuserSettingsScreenUiState.Loaded ?: currentState)
                                .copy(isAmbientModeEnabled = isAmbientModeEnabled),
                        )
                    }
                    is InProgress<*> -> {
                        // still running
                    }
                }
            }
        }
    }

    fun unclaimDevice() {
        // The task-type guard ignores repeated taps while an unclaim request is still running.
        if (!taskManager.isRunning(UNCLAIM_DEVICE_TYPE)) {
            isUnclaiming = true
            taskManager.launch(callType = UNCLAIM_DEVICE_TYPE) {
                val diffuserId = diffuser.diffuserId
                // Captured when the task starts so a failure can restore the screen as it was.
                val previousUiState = _uiState.value

                unclaimDeviceUseCase.run(
                    UnclaimDeviceUseCase.UnclaimRequest(
                        deviceId = diffuserId,
                    ),
                ).collectLatest {
                    when (it) {
                        is InProgress -> {
                            // The screen shows Loading while the request runs, which also replaces
                            // any pending-change markers.
                            _uiState.value = DiffuserSettingsScreenUiState.Loading
                        }
                        is Value -> {
                            analyticsRepository.logEvent(ForgetDeviceCompleted(diffuserId, AnalyticsAppFlow.DIFFUSER_LIST_V2))
                            // Observers of deviceSuccessfullyUnclaimed react to this; uiState is
                            // left in Loading here.
                            _deviceSuccessfullyUnclaimed.tryEmit(true)
                        }
                        is Fail -> {
                            isUnclaiming = false
                            Timber.e(this, "Unclaim device error", it.throwable)
                            handleRequestError(it.throwable)
                            // Restores the state captured at launch, replacing anything written to
                            // uiState while the request ran.
                            _uiState.value = previousUiState
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored unless the state is Loaded; only the away-mode flag changes and every other field is
     * copied.
     */
    fun updateAwayModeState(isEnabled: Boolean) {
        uiState.value.let {
            if (it is DiffuserSettingsScreenUiState.Loaded) {
                _uiState.value = it.copy(isAwayModeEnabled = isEnabled)
            }
        }
    }

    companion object {
        /**
         * Task-type keys that taskManager.isRunning checks, so observation and unclaim each run at
         * most one task at a time.
         */
        private const val DEVICE_OBSERVE_TYPE = "com.daldevio.android.call_type.observe_diffuser"
        private const val UNCLAIM_DEVICE_TYPE = "com.daldevio.android.call_type.unclaim_device"
    }
}
