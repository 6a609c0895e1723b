/*
 * Backs a diffuser overview screen by collecting a device's name, timezone, Wi-Fi SSID and per-bay
 * fragrances into one StateFlow of UI state, and by saving setup data or unclaiming the device.
 * initViewModel must run first: it sets the lateinit deviceId and the onboarding flag, and
 * startDeviceObservation reads that flag to choose between loading from a setup result and
 * observing the stored device. Both load paths store their job in deviceObserverJob, so
 * stopDeviceObservation cancels whichever one was launched last. One-shot LiveEvents tell the
 * screen to open the rooms list or that the device has gone, and each task name passed to
 * taskManager stops that operation from being started again while it runs.
 */
package com.daldevio.devicesetup.diffuseroverview

import android.app.Application
import androidx.lifecycle.LiveData
import com.daldevio.baseui.utility.Event
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.ForgetDeviceCompleted
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffuserOverviewScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.usecase.ObserveDeviceUseCase
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import com.daldevio.devicesetup.entity.DeviceSetupEntity
import com.daldevio.devicesetup.usecase.LoadFragrancesAndDeviceFromResultUseCase
import com.daldevio.devicesetup.usecase.SetupDeviceUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.DeviceOverviewUiState
import unnamed.DiffuserBayConfig as DeviceWithBaysState
import unnamed.LiveEvent
import unnamed.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

/**
 * The use cases below are Koin lazy injections, so each is resolved on first use rather than at
 * construction.
 */
@KoinViewModel
class DeviceOverviewViewModel(application: Application) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "DeviceOverviewViewModel"

    private val unclaimDeviceUseCase: UnclaimDeviceUseCase by inject()
    private val loadFragrancesAndDeviceFromResultUseCase: LoadFragrancesAndDeviceFromResultUseCase by inject()
    private val observeDeviceUseCase: ObserveDeviceUseCase by inject()
    private val setupDeviceUseCase: SetupDeviceUseCase by inject()

    /**
     * Stays null until mapDeviceEntity runs, which happens only on the database path, so it
     * remains null while onboarding loads from a setup result.
     */
    var deviceDetailsEntity: DeviceDetailsEntity? = null
        private set

    /**
     * Set only by initViewModel; the setup and unclaim requests read it, so calling them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
        private set

    /**
     * Holds per-bay flags and vial URLs filled by setupDeviceBayViewModels, kept apart from
     * uiState and mutated in place.
     */
    val deviceWithBaysViewModel = DeviceWithBaysState()

    /**
     * Overwritten only by mapDeviceEntity; the setup-result path leaves this default in place.
     */
    var deviceType: DiffuserModel = DiffuserModel.PURA_3
        private set

    /**
     * Refers to the most recent load job from either path, so a later launch replaces the
     * reference to an earlier one.
     */
    private var deviceObserverJob: Job? = null

    /**
     * Starts in the loading state so the screen shows progress until the first load succeeds or
     * fails.
     */
    private val _uiState = MutableStateFlow(DeviceOverviewUiState(isLoading = true))
    val uiState = _uiState.asStateFlow()

    /**
     * Sends true after setup data is saved and false after a successful unclaim.
     */
    private val _showRoomsList = LiveEvent<Boolean>()
    val showRoomsList: LiveData<Event<Boolean>> = _showRoomsList

    /**
     * Fires when the observed device disappears while no unclaim from this view model is in
     * flight.
     */
    private val _onDeviceUnclaimed = LiveEvent<Unit>()
    val onDeviceUnclaimed: LiveData<Event<Unit>> = _onDeviceUnclaimed

    // Set while an unclaim request runs; device updates are ignored meanwhile.
    private var isUnclaiming: Boolean = false

    /**
     * Missing bays or null codes fall back to "0"; for example, with only FIRST_BAY holding code
     * "A1", the request carries "A1" and "0". The fourth argument is always null here.
     */
    private fun getDeviceSetupRequestValues(): SetupDeviceUseCase.SetupDeviceRequest {
        val state = _uiState.value
        val fragranceCodeFirstBay =
            state.bays[DiffuserBayType.FIRST_BAY]?.vialCodeOverride ?: "0"
        val fragranceCodeSecondBay =
            state.bays[DiffuserBayType.SECOND_BAY]?.vialCodeOverride ?: "0"
        // Destructures by component order, so roomName and roomType follow the property order of
        // DiffuserNameData.
        val (roomName, roomType) = state.diffuserNameData
        return SetupDeviceUseCase.SetupDeviceRequest(
            deviceId,
            roomName,
            roomType,
            null,
            state.timezone.id,
            fragranceCodeFirstBay,
            fragranceCodeSecondBay
        )
    }

    /**
     * While a task with this name is running, a repeated call does nothing and keeps the existing
     * observation.
     */
    private fun loadFromDatabase(deviceId: String) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.observe_home_diffuser")) {
            deviceObserverJob =
                taskManager.launch("com.daldevio.android.call_type.observe_home_diffuser") {
                    val deviceRequest =
                        ObserveDeviceUseCase.DeviceRequestValues(deviceId, 150L)
                    // collectLatest cancels handling of an older emission when a newer one
                    // arrives.
                    observeDeviceUseCase.run(deviceRequest).collectLatest { response ->
                        when (response) {
                            is InProgress -> {}
                            is Value -> {
                                response.responseValues.homeDiffuserOptional.let {
                                    // Checked first for every emitted value, so when offline the
                                    // data is never mapped and an error is shown even during an
                                    // unclaim.
                                    if (!NetworkUtility.isOnline()) {
                                        handleRequestError(NoInternetConnectionException())
                                        _uiState.update { state -> state.copy(isLoading = false) }
                                    } else if (isUnclaiming.not() && it.isEmpty()) {
                                        _onDeviceUnclaimed.send(Unit)
                                    } else if (isUnclaiming.not()) {
                                        // Reached only when the optional is non-empty and no
                                        // unclaim is running.
                                        mapDeviceEntity(it.get())
                                        _uiState.update { state -> state.copy(isLoading = false) }
                                    }
                                }
                            }
                            is Fail -> {
                                _uiState.update { state -> state.copy(isLoading = false) }
                                handleRequestError(response.throwable)
                                Timber.e(this, "Observe device error", response.throwable)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Room name and timezone come from the setup result before anything loads; a result without
     * room name data keeps the current name.
     */
    private fun loadFromResult(deviceId: String, result: DeviceSetupEntity) {
        _uiState.update { state ->
            val diffuserNameData = result.diffuserRoomNameData?.let { DiffuserNameData(it.getNameEmoji(), it.getTypeName()) }
                ?: state.diffuserNameData
            state.copy(diffuserNameData = diffuserNameData, timezone = result.timezone)
        }
        if (!taskManager.isRunning("com.daldevio.android.call_type.load_device_from_result")) {
            deviceObserverJob =
                taskManager.launch("com.daldevio.android.call_type.load_device_from_result") {
                    val deviceRequest = LoadFragrancesAndDeviceFromResultUseCase
                        .FragrancesAndDeviceRequest(
                            deviceId,
                            result.fragranceLeftCode,
                            result.fragranceRightCode,
                        )
                    loadFragrancesAndDeviceFromResultUseCase.run(deviceRequest).collectLatest {
                        when (it) {
                            is InProgress -> {}
                            is Value -> {
                                // apply mutates the entity returned by the use case, storing the
                                // code from the setup result; a null code becomes an empty string.
                                val fragranceLeft = it.responseValues.fragranceLeftEntity.apply {
                                    vialCodeOverride = result.fragranceLeftCode.orEmpty()
                                }
                                val fragranceRight = it.responseValues.fragranceRightEntity.apply {
                                    vialCodeOverride = result.fragranceRightCode.orEmpty()
                                }
                                // Bay config is filled before the state update, so flags and vial
                                // URLs are ready when the new state is emitted.
                                setupDeviceBayViewModels(
                                    DiffuserBayType.FIRST_BAY,
                                    fragranceLeft
                                )
                                setupDeviceBayViewModels(
                                    DiffuserBayType.SECOND_BAY,
                                    fragranceRight
                                )
                                val data = it.responseValues.homeDiffuser
                                // Replaces bays with exactly the two entries from the result; ssid
                                // may become null when the device has no Wi-Fi info.
                                _uiState.update { state ->
                                    state.copy(
                                        bays = mapOf(
                                            DiffuserBayType.FIRST_BAY to fragranceLeft,
                                            DiffuserBayType.SECOND_BAY to fragranceRight
                                        ),
                                        ssid = data.wifiInfo?.ssid,
                                        isLoading = false
                                    )
                                }
                            }
                            is Fail -> {
                                _uiState.update { state -> state.copy(isLoading = false) }
                                handleRequestError(it.throwable)
                                Timber.e(
                                    this,
                                    "Load fragrance and device data " +
                                        "from Firebase error", it.throwable
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * REST errors that carry error info, or any REST error while offline, go to
     * handleRestErrorInfo with the offline flag. Other REST errors get a mapped message, and
     * non-REST errors pass their raw message, which may be null.
     */
    internal fun handleRequestError(throwable: Throwable) {
        if (isRestError(throwable)) {
            val isOffline = NetworkUtility.isOnline().not()
            if (hasRestErrorInfo(throwable, resourceProvider) || isOffline) {
                handleRestErrorInfo(getRestErrorInfo(throwable, resourceProvider, isOffline = isOffline))
            } else {
                handleError(getErrorMessage(throwable, resourceProvider))
            }
        } else {
            handleError(throwable.message)
        }
    }

    /**
     * Fills deviceDetailsEntity, uiState, bay config and deviceType from one stored diffuser
     * snapshot, replacing earlier values on each emission.
     */
    internal fun mapDeviceEntity(
        homeDiffuser: HomeDiffuser,
    ) {
        deviceDetailsEntity = DeviceDetailsEntity(
            deviceMacAddress = homeDiffuser.deviceMacAddress,
            hwVersion = homeDiffuser.info.hwVersion,
            fwVersion = homeDiffuser.info.fwVersion,
            operatingEnv = homeDiffuser.info.operatingEnv,
            model = homeDiffuser.diffuserModel.modelCode
        )
        _uiState.update { state ->
            state.copy(
                diffuserNameData = homeDiffuser.diffuserName,
                bays = homeDiffuser.bays.mapValues { bay -> bay.value.fragrance ?: DataFragranceEntity.UNSET_FRAGRANCE },
                timezone = homeDiffuser.scheduling.timezone,
                ssid = if (homeDiffuser.wifiInfo?.ssid.isNullOrEmpty())
                    state.ssid else homeDiffuser.wifiInfo?.ssid,
                isSetupFinished = homeDiffuser.isSetupFinished,
                isFixMyDiffuserEnabled = !state.isOnboarding
                    && homeDiffuser.isSetupFinished
                    && FeatureFlags.Remote.fixMyDiffuserEnabled
            )
        }
        // Uses the raw fragrance, so a bay without one gets flag false and an empty vial URL.
        homeDiffuser.bays.forEach {
            setupDeviceBayViewModels(it.key, it.value.fragrance)
        }
        deviceType = homeDiffuser.diffuserModel
    }

    internal fun setupDeviceBayViewModels(
        bayType: DiffuserBayType,
        fragranceEntity: DataFragranceEntity?
    ) {
        // True only when the entity exists and hasId() returns true; null gives false.
        deviceWithBaysViewModel.bayFlags[bayType] = fragranceEntity?.hasId() ?: false
        deviceWithBaysViewModel.bayVials[bayType] = fragranceEntity?.vialUrl.orEmpty()
    }

    /**
     * Must be called before startDeviceObservation, saveDataAndFinish and unclaimDevice, which
     * read the values stored here.
     */
    fun initViewModel(deviceId: String, isOnboarding: Boolean) {
        this.deviceId = deviceId
        _uiState.update { state -> state.copy(isOnboarding = isOnboarding) }
    }

    /**
     * Loading is set inside the task; on success it is not cleared, and the screen moves on
     * through showRoomsList(true).
     */
    fun saveDataAndFinish(analyticsScreenEvent: DiffuserOverviewScreenEvent?) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.setup_device")) {
            taskManager.launch("com.daldevio.android.call_type.setup_device") {
                _uiState.update { state -> state.copy(isLoading = true) }
                val request = getDeviceSetupRequestValues()
                setupDeviceUseCase.run(request).collectLatest {
                    when (it) {
                        is InProgress -> {}
                        is Value -> {
                            // The analytics event is logged only when a screen event is given, and
                            // its diffuser type is always PURA_3 whatever deviceType holds.
                            analyticsScreenEvent?.let { screenEvent ->
                                val diffuserData = DiffuserData(deviceId, DiffuserAnalyticsType.PURA_3, null, null, null)
                                analyticsRepository.logEvent(
                                    OnboardingDone(
                                        screenEvent,
                                        diffuserData
                                    )
                                )
                            }
                            _showRoomsList.send(true)
                        }
                        is Fail -> {
                            handleRequestError(it.throwable)
                            _uiState.update { state -> state.copy(isLoading = false) }
                            Timber.e(this, "Save data after onboarding error", it.throwable)
                        }
                    }
                }
            }
        }
    }

    /**
     * The path depends on the onboarding flag from initViewModel, and it uses the deviceId
     * argument rather than the stored property.
     */
    fun startDeviceObservation(deviceId: String, setupEntity: DeviceSetupEntity) {
        if (_uiState.value.isOnboarding) {
            loadFromResult(deviceId, setupEntity)
        } else {
            loadFromDatabase(deviceId)
        }
    }

    fun stopDeviceObservation() {
        // Clearing the reference makes a second stop call a no-op.
        deviceObserverJob?.cancel()
        deviceObserverJob = null
    }

    /**
     * isUnclaiming is set before launch so the observer ignores the device vanishing. It is reset
     * only on failure; after success it stays true and loading stays shown while the screen
     * navigates away.
     */
    fun unclaimDevice() {
        if (!taskManager.isRunning("com.daldevio.android.call_type.unclaim_device")) {
            isUnclaiming = true
            taskManager.launch("com.daldevio.android.call_type.unclaim_device") {
                unclaimDeviceUseCase.run(UnclaimDeviceUseCase.UnclaimRequest(deviceId))
                    .collectLatest { event ->
                        when (event) {
                            is InProgress -> {
                                // Unlike the other flows, InProgress here turns the loading state
                                // on.
                                _uiState.update { state -> state.copy(isLoading = true) }
                            }
                            is Value -> {
                                analyticsRepository.logEvent(
                                    ForgetDeviceCompleted(
                                        deviceId,
                                        AnalyticsAppFlow.DIFFUSER_LIST
                                    )
                                )
                                _showRoomsList.send(false)
                            }
                            is Fail -> {
                                isUnclaiming = false
                                Timber.e(this, "Unclaim device error", event.throwable)
                                handleRequestError(event.throwable)
                                _uiState.update { state -> state.copy(isLoading = false) }
                            }
                        }
                    }
            }
        }
    }
}
