/*
 * Drives a diffuser overview screen in one of two modes, chosen by the onboarding flag that
 * startOnboarding sets. During onboarding it loads fragrance and device data once from a setup
 * result; otherwise it keeps observing the stored device and rebuilds the screen on each emission.
 * The load, observe, setup and unclaim work each run as a named task, which is skipped while a
 * task of the same name is still running. Results go into one MutableStateFlow, exposed read-only
 * as state, and into the per-bay fragranceState, while one-shot outcomes leave through the finish,
 * survey and not-found LiveData events. startOnboarding must run before setupDevice or
 * unclaimDevice, because both read the lateinit deviceId.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserOverviewScreenEvent
import com.daldevio.base.analytics.ForgetDeviceCompleted
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.get

class DeviceOverviewViewModel(
    application: Application
) : FlowTrackingViewModel(
    application = application
), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "DeviceOverviewViewModel"

    /**
     * Only startOnboarding sets this; setupDevice, unclaimDevice and buildSetupArgs read it, and
     * reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
    /**
     * Only applyHomeDiffuser sets this, so it stays null on the onboarding path, where
     * loadDeviceFromResult runs instead.
     */
    var device: DeviceDetails? = null
        private set
    /**
     * True from the start of an unclaim until it fails. While it is set, observeHomeDiffuser
     * ignores every emission, so an emptied device neither posts notFoundEvent nor overwrites
     * state. A successful unclaim never resets it.
     */
    private var unclaiming = false

    /**
     * Holds whichever observe or load job was launched last, so that cancelObservation can stop
     * it. The setup and unclaim jobs are never stored here.
     */
    private var setupJob: Job? = null
    /**
     * Starts as PURA_3 and is replaced by the observed device's type in applyHomeDiffuser.
     */
    var deviceType = DiffuserModel.PURA_3

    /**
     * Each use case is looked up through Koin on first use only.
     */
    private val unclaimUseCase by lazy {
        get<DeviceSetupUseCase4>()
    }

    private val loadUseCase by lazy {
        get<DiffuserFragranceUseCase>()
    }

    private val observeUseCase by lazy {
        get<ObserveDeviceUseCase>()
    }

    private val setupUseCase by lazy {
        get<DeviceOnboardingUseCase>()
    }

    private val preferences by lazy {
        get<Preferences>()
    }

    /**
     * Per-bay flags and vial URLs, kept in step with the UI state by storeFragrance.
     */
    val fragranceState = DiffuserBayConfig()

    /**
     * Loading starts as true, so the screen shows loading until the first load, observe or error
     * result clears it.
     */
    private val stateFlow = MutableStateFlow(
        DiffuserOverviewScreenUiState(
            isLoading = true
        )
    )
    val state = stateFlow.asStateFlow()

    /**
     * Carries true after a successful setup and false after a successful unclaim.
     */
    private val finishEvent = EventLiveData<Boolean>()
    val finishLiveData: LiveData<Boolean> = finishEvent

    private val surveyEvent = EventLiveData<Unit>()
    val surveyLiveData: LiveData<Unit> = surveyEvent

    private val notFoundEvent = EventLiveData<Unit>()
    val notFoundLiveData: LiveData<Unit> = notFoundEvent

    /**
     * Connection errors are tracked as B212 and then split on two checks. If the error is not
     * silent and the device is online, an inline message is posted. Otherwise a REST error dialog
     * is built, for example a connection error while offline gives a dialog with isOffline = true
     * even when the error is not silent. Any other error passes its raw message to
     * postOrGenericError.
     */
    private fun handleError(throwable: Throwable) {
        if (RestErrorMapper.isConnectionError(throwable)) {

            // Online status is read once here, and that single reading drives both the branch
            // choice and the dialog's offline flag.
            val offline = !NetworkUtility.isOnline()

            trackError(
                code = "B212",
                message = "${throwable::class.java.simpleName} - ${throwable.message}"
            )

            if (RestErrorMapper.isSilentError(throwable, resourceProvider).not() && offline.not()) {
                postOrGenericError(RestErrorMapper.getErrorMessage(throwable, resourceProvider))
            } else {
                postRestErrorDialog(RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider, isOffline = offline))
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }

    /**
     * The onboarding flag stored here selects the path in startDeviceSetup and hides the
     * fix-my-diffuser option in applyHomeDiffuser.
     */
    fun startOnboarding(
        deviceId: String,
        isOnboarding: Boolean
    ) {
        this.deviceId = deviceId
        stateFlow.update {
            it.copy(
                isOnboarding = isOnboarding
            )
        }
    }

    private fun observeHomeDiffuser(deviceId: String) {
        val taskName = "com.daldevio.android.call_type.observe_home_diffuser"
        if (taskManager.isRunning(taskName).not()) {
            setupJob = taskManager.launch(taskName) {
                val model = ObserveDeviceUseCase.Request(
                    deviceId,
                    150L
                )
                // collectLatest cancels handling of an older emission as soon as a newer one
                // arrives.
                observeUseCase.run(model).collectLatest { response ->
                    when (response) {
                        is Fail -> {

                            val throwable = response.throwable
                            stateFlow.update {
                                it.copy(
                                    isLoading = false
                                )
                            }
                            handleError(throwable)
                            Logger.e(this, "Observe device error", throwable)
                        }
                        is Value -> {
                            val values = response.responseValues
                            val homeDiffuser = values.optional
                            // A successful emission still counts as a failure if the device is
                            // offline at that moment: the no-internet error is shown and the data
                            // is not applied.
                            if (!NetworkUtility.isOnline()) {
                                handleError(NoInternetConnectionException())
                                stateFlow.update {
                                    it.copy(
                                        isLoading = false
                                    )
                                }
                            } else {
                                // An empty optional means the device was not found; this posts
                                // notFoundEvent but leaves isLoading unchanged. While unclaiming,
                                // both branches are skipped.
                                if (!unclaiming && homeDiffuser.isEmpty) {
                                    EventEmitter.post(notFoundEvent)
                                } else if (!unclaiming) {
                                    applyHomeDiffuser(homeDiffuser.get())
                                    stateFlow.update {
                                        it.copy(
                                            isLoading = false
                                        )
                                    }
                                }
                            }
                        }
                        is InProgress -> Unit
                    }
                }
            }
        }
    }

    private fun loadDeviceFromResult(
        deviceId: String,
        result: DeviceSetupResult
    ) {
        // The state update runs before the task check, so the room name and timezone update even
        // when a load is already running and this call launches nothing. The name keeps its old
        // value if the result has none; the timezone is always overwritten.
        stateFlow.update {
            it.copy(
                roomNameData = result.diffuserName ?: it.roomNameData,
                timezone = result.timezone
            )
        }
        val taskName = "com.daldevio.android.call_type.load_device_from_result"
        if (taskManager.isRunning(taskName).not()) {
            setupJob = taskManager.launch(taskName) {
                val requestValues = DiffuserFragranceUseCase.FragranceRequest(
                    deviceId = deviceId,
                    bay1 = result.firstBayCode,
                    bay2 = result.secondBayCode
                )
                loadUseCase.run(requestValues).collectLatest { response ->
                    when (response) {
                        is Value -> {
                            val values = response.responseValues
                            // load fragrance from Firebase
                            val fragranceEntity = values.fragranceLeft
                            // The setup result's vial codes are copied onto the entities so
                            // buildSetupArgs can read them back. A missing code becomes an empty
                            // string, which is then sent as is, because the "0" fallback there
                            // applies only when a bay entry is absent.
                            fragranceEntity.displayVialCode = result.firstBayCode ?: ""
                            val fragranceEntity1 = values.fragranceRight
                            fragranceEntity1.displayVialCode = result.secondBayCode ?: ""

                            storeFragrance(DiffuserBayType.FIRST_BAY, fragranceEntity)
                            storeFragrance(DiffuserBayType.SECOND_BAY, fragranceEntity1)

                            //update current diffuser (wifi ssid)
                            val diffuser = values.homeDiffuser
                            // Replaces the whole fragrance map with exactly the two bays just
                            // loaded.
                            stateFlow.update {
                                it.copy(
                                    fragrancesMap = mapOf<DiffuserBayType, FragranceEntity>(
                                        DiffuserBayType.FIRST_BAY to fragranceEntity,
                                        DiffuserBayType.SECOND_BAY to fragranceEntity1
                                    ),
                                    wifiSsid = diffuser.wifiInfo?.ssid,
                                    isLoading = false
                                )
                            }
                            trackAttribute(
                                name = "data_loaded",
                                value = true
                            )
                        }
                        is Fail -> {
                            val throwable = response.throwable
                            stateFlow.update {
                                it.copy(
                                    isLoading = false
                                )
                            }
                            handleError(throwable)
                            // Tracked as B214, on top of the B212 that handleError adds for
                            // connection errors.
                            trackError(
                                code = "B214",
                                message = "${throwable::class.java.simpleName} - ${throwable.message}"
                            )
                            Logger.e(this, "Load fragrance and device data from Firebase error", throwable)
                        }
                        is InProgress -> Unit
                    }
                }
            }
        }
    }

    /**
     * Maps the observed device into DeviceDetails and the screen state. The SSID is kept from
     * earlier state when the new one is null or empty, for example a previous "Home" followed by
     * an empty SSID stays "Home".
     */
    private fun applyHomeDiffuser(homeDiffuser: HomeDiffuser) {
        device = DeviceDetails(
            modelCode = homeDiffuser.idPrefix,
            hwVersion = homeDiffuser.info.hwVersion,
            fwVersion = homeDiffuser.info.fwVersion,
            operatingEnv = homeDiffuser.info.operatingEnv,
            deviceType = homeDiffuser.deviceType
        )
        stateFlow.update {
            it.copy(
                wifiSsid = if (homeDiffuser.wifiInfo?.ssid.isNullOrEmpty()
                        .not()
                ) {
                    homeDiffuser.wifiInfo?.ssid
                } else {
                    it.wifiSsid
                },
                roomNameData = homeDiffuser.diffuserName,
                fragrancesMap = homeDiffuser.bays.mapValues { it.value.fragrance ?: FragranceEntity.unsetFragrance },
                timezone = homeDiffuser.scheduling.timezone,
                isDeviceSetupFinished = homeDiffuser.isSetupFinished,
                showFixMyDiffuserOption = it.isOnboarding.not() && homeDiffuser.isSetupFinished && FeatureFlags.Remote.fixMyDiffuserEnabled
            )
        }
        homeDiffuser.bays.forEach { (bayType, bayData) ->
            storeFragrance(bayType, bayData.fragrance)
        }
        deviceType = homeDiffuser.deviceType
    }

    fun disableOnboardingSurvey() {
        preferences.isOnboardingSurveyEnabled = false
    }

    /**
     * Loading is set before the arguments are built, and the arguments read the current state, so
     * they reflect whatever load or observe last wrote. A success does not clear isLoading; it
     * hands off to either the survey or the finish event.
     */
    fun setupDevice(event: DiffuserOverviewScreenEvent?) {
        val taskName = "com.daldevio.android.call_type.setup_device"
        if (taskManager.isRunning(taskName).not()) {
            taskManager.launch(taskName) {

                stateFlow.update {
                    it.copy(
                        isLoading = true
                    )
                }
                val setupArgs = buildSetupArgs()
                setupUseCase.run(setupArgs).collectLatest { result ->
                    when (result) {
                        is Fail -> {
                            val throwable = result.throwable
                            handleError(throwable)
                            stateFlow.update {
                                it.copy(
                                    isLoading = false
                                )
                            }
                            Logger.e(this, "Save data after onboarding error", throwable)
                        }
                        is Value -> {

                            // OnboardingDone is logged only when an event was passed, and it
                            // always reports PURA_3 as the type.
                            event?.let {
                                analyticsRepository.logEvent(
                                    OnboardingDone(
                                        flow = it,
                                        data = DiffuserData(
                                            roomId = deviceId,
                                            type = DiffuserAnalyticsType.PURA_3,
                                            null,
                                            null,
                                            null
                                        )
                                    )
                                )
                            }

                            trackAttribute(
                                name = "last",
                                value = true
                            )
                            // The survey appears only when both the remote flag and the local
                            // preference allow it; disableOnboardingSurvey turns the local one
                            // off. Otherwise finish is posted with true.
                            if (FeatureFlags.Remote.isOnBoardingSurveyEnabled && preferences.isOnboardingSurveyEnabled) {
                                EventEmitter.post(surveyEvent)
                            } else {
                                EventEmitter.postValue(finishEvent, true)
                            }
                        }
                        is InProgress -> Unit
                    }
                }
            }
        }
    }

    /**
     * A null entity records flag false and an empty vial URL for that bay.
     */
    private fun storeFragrance(bayType: DiffuserBayType, fragranceEntity: FragranceEntity?) {
        fragranceState.bayFlags[bayType] = fragranceEntity?.isIdSet ?: false
        fragranceState.bayVials[bayType] = fragranceEntity?.vialUrl ?: ""
    }

    /**
     * This uses the onboarding flag from startOnboarding; the deviceId passed here feeds only the
     * load or observe request and does not change this.deviceId.
     */
    fun startDeviceSetup(deviceId: String, setupEntity: DeviceSetupResult) {
        if (stateFlow.value.isOnboarding) {
            loadDeviceFromResult(
                deviceId = deviceId,
                result = setupEntity
            )
        } else {
            observeHomeDiffuser(deviceId)
        }
    }

    /**
     * Stops only the stored observe or load job; a running setup or unclaim task continues.
     */
    fun cancelObservation() {
        setupJob?.cancel()
        setupJob = null
    }

    fun unclaimDevice() {
        val taskName = "com.daldevio.android.call_type.unclaim_device"
        if (taskManager.isRunning(taskName).not()) {
            // Set before the task starts, so observation emissions are ignored from this point on.
            unclaiming = true
            taskManager.launch(taskName) {
                val request = DeviceSetupUseCase4.DeviceSetupRequest(deviceId)
                unclaimUseCase.run(request).collectLatest { response ->
                    when (response) {
                        is Fail -> {
                            unclaiming = false
                            val throwable = response.throwable
                            Logger.e(this, "Unclaim device error", throwable)
                            handleError(throwable)
                            stateFlow.update {
                                it.copy(
                                    isLoading = false
                                )
                            }
                        }
                        is Value -> {
                            analyticsRepository.logEvent(
                                ForgetDeviceCompleted(
                                    deviceId = deviceId,
                                    appFlow = AnalyticsAppFlow.DIFFUSER_LIST
                                )
                            )
                            // Finish with false tells the screen the device was unclaimed, as
                            // opposed to the true posted after setup.
                            EventEmitter.setValue(finishEvent, false)
                        }
                        is InProgress -> {
                            stateFlow.update {
                                it.copy(
                                    isLoading = true
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the onboarding request from current state. Each bay falls back to "0" when the
     * fragrance map or that bay's entry is missing. The room name's emoji becomes the name and its
     * text the description.
     */
    private fun buildSetupArgs(): DeviceOnboardingUseCase.OnboardingRequestValues {
        val state = stateFlow.value
        val firstBay = state.fragrancesMap?.get(DiffuserBayType.FIRST_BAY)
        val bay1 = firstBay?.displayVialCode ?: "0"
        val secondBay = state.fragrancesMap?.get(DiffuserBayType.SECOND_BAY)
        val bay2 = secondBay?.displayVialCode ?: "0"
        return DeviceOnboardingUseCase.OnboardingRequestValues(
            deviceId = deviceId,
            name = state.roomNameData?.emoji,
            description = state.roomNameData?.name,
            null,
            timeZone = state.timezone.id,
            bay1 = bay1,
            bay2 = bay2
        )
    }
}
