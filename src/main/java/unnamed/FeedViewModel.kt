package unnamed

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.daldevio.base.R
import com.daldevio.base.analytics.AmbientModeSet
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.ForgetDeviceCompleted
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
import com.daldevio.datasources.geofencing.service.GeofencePermissionsRevokeWorker
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import java.util.concurrent.TimeoutException

class FeedViewModel(
    application: Application
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "DiffuserControlSettingsViewModel"

    /**
     * Assigned only when an observed value arrives. unclaimDevice and setAmbientMode read it and
     * throw UninitializedPropertyAccessException if called before that.
     */
    lateinit var diffuser: DeviceEntity
        private set
    var diffuserInfo: DeviceDetails? = null
        private set

    private var unclaiming = false

    val ambientModeUseCase: SetAmbientModeUseCase by inject()
    private val observeDiffuserUseCase: ObserveDiffuserUseCase by inject()
    private val unclaimDeviceUseCase: UnclaimDeviceUseCase by inject()

    val bayFragrances = BayConfiguration()

    private val _unclaimedFlow = MutableStateFlow(false)
    val unclaimed = _unclaimedFlow.asStateFlow()

    private val _uiState = MutableStateFlow<DiffuserSettingsScreenUiState>(DiffuserSettingsScreenUiState.Loading)
    val uiState = _uiState.asStateFlow()

    private val clipboardManager =
        application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    private var pendingDiffuser: DeviceEntity? = null
    private var observeJob: Job? = null

    /**
     * If background location is not permitted, schedules the geofence permission revoke worker
     * and turns away mode off in the UI state.
     */
    fun revokeAwayModeIfLocationMissing() {
        // Besides the UI change, the revoke worker is scheduled each time this runs while the
        // permission is missing.
        if (isBackgroundLocationMissing()) {
            GeofencePermissionsRevokeWorker.enqueue(application)
            updateAmbientMode(false)
        }
    }

    /**
     * Unclaims the device.
     */
    fun unclaimDevice() {
        // The named task guard drops a second unclaim request while one is still running.
        if (!taskManager.isRunning("com.daldevio.android.call_type.unclaim_device")) {
            // Reset only on failure. After a successful unclaim it stays true.
            unclaiming = true
            taskManager.launch("com.daldevio.android.call_type.unclaim_device") {
                val diffuserId = diffuser.deviceId

                // Captured before InProgress switches the screen to Loading, so a failure can
                // restore the screen as it was.
                val lastState = uiState.value
                unclaimDeviceUseCase.run(UnclaimDeviceUseCase.DeviceSetupRequest(diffuserId)).collectLatest { result ->
                    when (result) {
                        is InProgress -> _uiState.update { DiffuserSettingsScreenUiState.Loading }
                        is Value -> {
                            analyticsRepository.logEvent(ForgetDeviceCompleted(diffuserId, AnalyticsAppFlow.DIFFUSER_LIST_V2))
                            // tryEmit on a MutableStateFlow never fails. Repeated true values are
                            // not re-delivered to collectors.
                            _unclaimedFlow.tryEmit(true)
                        }
                        is Fail -> {
                            unclaiming = false
                            AppLog.e(this@FeedViewModel, "Unclaim device error", result.throwable)
                            handleError(result.throwable)
                            _uiState.update { lastState }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the away mode flag of the loaded state.
     * @param isEnabled whether away mode is enabled.
     */
    fun updateAmbientMode(isEnabled: Boolean) {
        val currentState = uiState.value
        // Does nothing unless the screen is Loaded, so calls made while Loading or LoadingFailed
        // are dropped.
        if (currentState is DiffuserSettingsScreenUiState.Loaded) {
            _uiState.update { currentState.copy(isAwayModeEnabled = isEnabled) }
        }
    }

    /**
     * Loads the state of the input diffuser.
     * @param homeDiffuser the diffuser to load state from.
     */
    fun loadDiffuserState(homeDiffuser: DeviceEntity) {
        homeDiffuser.bays.forEach { (bayType, bay) ->
            updateBayFragrance(bayType, bay.fragrance)
        }

        // A bay without a fragrance maps to the emptyBay placeholder, so every bay in the diffuser
        // has an image entry.
        val bayImages = homeDiffuser.bays.map { (bayType, bay) -> bayType to (bay.fragrance ?: BayImage.emptyBay()) }.toMap()
        // Precondition: the state must already be Loaded, otherwise this cast throws
        // ClassCastException.
        val loadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded

        _uiState.tryEmit(
            loadedState.copy(
                diffuserId = homeDiffuser.deviceId,
                fragrancesMap = bayImages,
                isAwayModeEnabled = homeDiffuser.awayMode.isAwayModeEnabled,
                isLocationSet = homeDiffuser.awayMode.location != null &&
                    homeDiffuser.awayMode.location?.coordinates != Coordinates.empty(),
                schedulesCount = homeDiffuser.scheduling.schedulesCount,
                diffuserName = homeDiffuser.diffuserName,
                timezone = homeDiffuser.scheduling.timezone,
                diffuserInfo = homeDiffuser.info,
                isOnline = homeDiffuser.isOnline,
                wifiInfo = homeDiffuser.wifiInfo,
                diffuserModel = homeDiffuser.modelCode
            )
        )

        pendingDiffuser = homeDiffuser
    }

    /**
     * Adds [change] to the waiting for response set.
     *
     * @param change the change to add.
     * @param loadedState the current loaded state to populate onto (if already available and we don't want to refetch).
     */
    fun addWaitingForResponse(
        change: DiffuserChange?,
        loadedState: DiffuserSettingsScreenUiState.Loaded? = null
    ) {
        // An explicit loadedState is used as the base instead of the current state. A null change
        // re-emits the base with its waiting set unchanged.
        loadedState?.let {
            val changesWaitingForResponse =
                change?.let { loadedState.changesWaitingForResponse + change }
                    ?: loadedState.changesWaitingForResponse
            _uiState.tryEmit(
                loadedState.copy(
                    changesWaitingForResponse = changesWaitingForResponse
                )
            )
        } ?: run {
            // Without an explicit base, the current state must be Loaded, otherwise this cast
            // throws.
            val currentLoadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded
            val changesWaitingForResponse =
                change?.let { currentLoadedState.changesWaitingForResponse + change }
                    ?: currentLoadedState.changesWaitingForResponse
            _uiState.tryEmit(
                currentLoadedState.copy(
                    changesWaitingForResponse = changesWaitingForResponse
                )
            )
        }
    }

    /**
     * Copies the diffuser info to the clipboard.
     *
     * @param diffuserIntoText the text to copy.
     */
    fun copyDiffuserInfo(diffuserIntoText: String) {
        // The clip label comes from the device info title resource. Only the given text is copied.
        val clip = ClipData.newPlainText(
            resolveString(R.string.device_info_title),
            diffuserIntoText
        )
        clipboardManager.setPrimaryClip(clip)
        postMessage(resolveString(R.string.device_info_copied))
    }

    /**
     * Removes [change] from the waiting for response set.
     *
     * @param change the change to remove.
     * @param loadedState the loaded state to remove from.
     *
     */
    fun removeWaitingForResponse(
        change: DiffuserChange?,
        loadedState: DiffuserSettingsScreenUiState.Loaded? = null
    ) {
        // An explicit loadedState overwrites the current state, including any fields changed since
        // it was captured.
        loadedState?.let {
            val changesWaitingForResponse =
                change?.let { loadedState.changesWaitingForResponse - change }
                    ?: loadedState.changesWaitingForResponse
            _uiState.tryEmit(
                loadedState.copy(
                    changesWaitingForResponse = changesWaitingForResponse
                )
            )
        } ?: run {
            // Without an explicit base, the current state must be Loaded, otherwise this cast
            // throws.
            val currentLoadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded
            val changesWaitingForResponse =
                change?.let { currentLoadedState.changesWaitingForResponse - change }
                    ?: currentLoadedState.changesWaitingForResponse
            _uiState.tryEmit(
                currentLoadedState.copy(
                    changesWaitingForResponse = changesWaitingForResponse
                )
            )
        }
    }

    /**
     * Creates the loaded state from the diffuser while the screen is still loading.
     *
     * Maps state from the homeDiffuser to [uiState] and turns away mode off
     * when background location is missing.
     *
     * @param homeDiffuser the diffuser to load.
     */
    fun updateDiffuserState(homeDiffuser: DeviceEntity) {
        /**
         * TODO: Clean this repeated logic up.
         */
        homeDiffuser.bays.forEach { (bayType, bay) ->
            updateBayFragrance(bayType, bay.fragrance)
        }

        val bayImages = homeDiffuser.bays.map { (bayType, bay) -> bayType to (bay.fragrance ?: BayImage.emptyBay()) }.toMap()

        // Builds the state only while Loading. Otherwise only the location check below runs.
        if (_uiState.value is DiffuserSettingsScreenUiState.Loading) {
            _uiState.tryEmit(
                DiffuserSettingsScreenUiState.Loaded(
                    diffuserId = homeDiffuser.deviceId,
                    fragrancesMap = bayImages,
                    isAwayModeEnabled = homeDiffuser.awayMode.isAwayModeEnabled,
                    isLocationSet = homeDiffuser.awayMode.location != null &&
                        homeDiffuser.awayMode.location?.coordinates != Coordinates.empty(),
                    schedulesCount = homeDiffuser.scheduling.schedulesCount,
                    isAmbientModeEnabled = homeDiffuser.ambientMode?.isActive ?: false,
                    diffuserName = homeDiffuser.diffuserName,
                    timezone = homeDiffuser.scheduling.timezone,
                    diffuserInfo = homeDiffuser.info,
                    isOnline = homeDiffuser.isOnline,
                    wifiInfo = homeDiffuser.wifiInfo,
                    diffuserModel = homeDiffuser.modelCode
                )
            )
        }
        // This only changes the UI state. Nothing is sent to the device here.
        if (isBackgroundLocationMissing()) {
            updateAmbientMode(false)
        }
    }

    /**
     * Updates the fragrance of a bay.
     *
     * @param bayType the bay type to update.
     * @param fragranceEntity the fragrance entity to update.
     */
    fun updateBayFragrance(bayType: DiffuserBayType, fragranceEntity: BayImage?) {
        // A missing fragrance clears the bay: the flag becomes false and the vial URL becomes an
        // empty string.
        bayFragrances.bayFlags[bayType] = fragranceEntity?.isIdSet ?: false
        bayFragrances.bayVials[bayType] = fragranceEntity?.vialUrl.orEmpty()
    }

    /**
     * Observes the diffuser with the given id.
     * @param diffuserId the diffuser id.
     */
    fun observeDiffuser(diffuserId: String){
        // Only one observation runs at a time. A call with another id is ignored while the current
        // task is running.
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_diffuser")) {
            observeJob = taskManager.launch("com.daldevio.android.call_type.observe_diffuser") {
                observeDiffuserUseCase.run(ObserveDiffuserUseCase.DiffuserRequest(diffuserId, 350L)).collectLatest { diffuserResult ->
                    when (diffuserResult) {
                        is InProgress -> {  }

                        is Value -> {
                            // A result without a diffuser is skipped and leaves the state and the
                            // cached diffuser unchanged.
                            val diffuser = diffuserResult.responseValues.diffuser ?: return@collectLatest
                            this@FeedViewModel.diffuser = diffuser
                            diffuserInfo = DeviceDetails(
                                diffuser.idPrefix,
                                diffuser.info.hwVersion,
                                diffuser.info.fwVersion,
                                diffuser.info.model,
                                diffuser.modelCode
                            )
                            // The first value while Loading builds a fresh Loaded state. Later
                            // values are copied onto the existing Loaded state, which keeps
                            // isAmbientModeEnabled and changesWaitingForResponse, because
                            // loadDiffuserState sets neither.
                            if (_uiState.value is DiffuserSettingsScreenUiState.Loading) {
                                pendingDiffuser = diffuser
                                updateDiffuserState(diffuser)
                            } else {
                                loadDiffuserState(diffuser)
                            }
                        }

                        is Fail -> {
                            // A timeout is shown to the user as FailedToLoadDiffuserException. The
                            // log below still records the original throwable.
                            if (diffuserResult.throwable is TimeoutException) {
                                handleError(FailedToLoadDiffuserException())
                            } else handleError(diffuserResult.throwable)
                            // Any failure replaces the whole state, so the Loaded data and pending
                            // changes are dropped.
                            _uiState.tryEmit(DiffuserSettingsScreenUiState.LoadingFailed)
                            AppLog.e(this@FeedViewModel, "Observe device error", diffuserResult.throwable)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops observing the diffuser.
     */
    fun stopObservingDiffuser() {
        // Resetting to Loading means the next observeDiffuser builds a fresh Loaded state through
        // updateDiffuserState instead of copying onto the old one.
        observeJob?.cancel()
        observeJob = null
        _uiState.update { DiffuserSettingsScreenUiState.Loading }
    }

    /**
     * Sets ambient mode.
     * Marks the change as pending and sends it through the ambient mode use case.
     *
     * @param enabled the desired state.
     */
    fun setAmbientMode(enabled: Boolean) {
        // Throws ClassCastException unless the screen is Loaded. This snapshot is taken before the
        // change is marked pending, so its waiting set lacks AMBIENT_MODE_CHANGE. The success and
        // failure branches use the state current when the result arrives, or this snapshot if the
        // screen is no longer Loaded.
        val loadedState = _uiState.value as DiffuserSettingsScreenUiState.Loaded
        addWaitingForResponse(DiffuserChange.AMBIENT_MODE_CHANGE)
        taskManager.launch {
            ambientModeUseCase.run(SetAmbientModeUseCase.Params(diffuser.deviceId, enabled)).collectLatest { result ->
                when (result) {

                    is InProgress -> {  }

                    is Value -> {
                        AppLog.i(this@FeedViewModel, "Ambient mode updated to $enabled")
                        analyticsRepository.logEvent(
                            AmbientModeSet(enabled, diffuser.deviceId)
                        )
                        // The confirmed value is written onto the current state, so
                        // isAmbientModeEnabled only changes once the device has answered.
                        val currentState = _uiState.value as? DiffuserSettingsScreenUiState.Loaded ?: loadedState
                        removeWaitingForResponse(
                            DiffuserChange.AMBIENT_MODE_CHANGE,
                            currentState.copy(isAmbientModeEnabled = enabled)
                        )
                    }
                    is Fail -> {
                        AppLog.w(this@FeedViewModel, "Toggle ambient mode error - desired state $enabled", result.throwable)
                        removeWaitingForResponse(
                            DiffuserChange.AMBIENT_MODE_CHANGE,
                            _uiState.value as? DiffuserSettingsScreenUiState.Loaded ?: loadedState
                        )
                        handleError(result.throwable)
                    }
                }
            }
        }
    }

    /**
     * Handles an error.
     *
     * @param throwable the error to handle.
     */
    private fun handleError(throwable: Throwable) {
        // Silent connection errors open a dialog, and other connection errors show a mapped
        // message. Any other error shows its raw message, which may be null.
        if (RestErrorMapper.isConnectionError(throwable)) {
            if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                postRestErrorDialog(RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider))
            } else {
                postBottomSheetError(RestErrorMapper.getErrorMessage(throwable, resourceProvider))
            }
        } else postBottomSheetError(throwable.message)
    }

    /**
     * Whether the background location permission is not granted.
     */
    private fun isBackgroundLocationMissing() =
        !KnownPermissions.isBackgroundLocationPermitted(application)
}
