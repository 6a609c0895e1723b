/*
 * Runs the car diffuser onboarding flow on top of CarBaseViewModel. It scans over BLE for
 * diffusers that advertise a fixed service UUID, connects to one with a timeout, and turns
 * cartridge notifications and fragrance responses into screen states. It then sends the onboarding
 * request to the backend and polls until the diffuser reports that onboarding is complete.
 * Progress is exposed through private MutableStateFlows with read-only StateFlow views.
 * Long-running work goes through the inherited taskManager, where named tasks keep repeated calls
 * from starting duplicate collectors or scans. It also logs analytics and finally moves the BLE
 * manager out of the onboarding scope.
 */
package com.daldevio.cardiffuseronboarding

import android.app.Application
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY
import android.os.ParcelUuid

import com.daldevio.base.analytics.BleScannedDiffuserAnalyticData
import com.daldevio.base.analytics.DiffuserConnected
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.DiffusersFound
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.network.getCurrentConnectivityState
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.BLEScanner
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.CustomBluetoothDevice
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.getBLEDeviceType
import com.daldevio.bleapi.base.utility.replaceOrPlusBy
import com.daldevio.bluetoothbase.decoders.ManufacturerDataDecoderFactory
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.bleapi.car.services.FragranceDetailsCommandInfo
import com.daldevio.carbase.viewmodel.CarBaseViewModel
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.cardiffuseronboarding.diffuserfragrance.common.DiffuserFragranceSetUpData
import com.daldevio.cardiffuseronboarding.diffuserselect.common.DiffuserListState
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.usecase.OnboardCarDiffuserUseCase
import com.daldevio.rest.exception.BaseRetrofitHttpException
import com.daldevio.rest.exception.ErrorEntity

import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper

/**
 * Koin keeps one instance per carOnboardingScope. The base class gets the literal "onboarding",
 * which is the same id that transferBleManagerFromOnboardingScopeToDiffuserIdScope uses for the
 * onboarding scope.
 */
@Scoped
@Scope(name = "carOnboardingScope")
open class DiffuserOnboardingCarViewModel constructor(
    application: Application
) : CarBaseViewModel(
    application,
    "onboarding"
), Loggable {

    /**
     * Koin resolves this lazily, so the use case is first looked up when onboardCarDiffuser runs.
     */
    private val onBoardCarDiffuserUseCase: OnboardCarDiffuserUseCase by inject()

    override val domain = Domain.CARDIFFUSERONBOARDING

    override val fileName = "DiffuserOnboardingCarViewModel"

    /**
     * Passed unchanged to getFragranceDetails when a cartridge notification names a fragrance
     * while the phone is online.
     */
    var displayProgressOnFragranceChange = true

    /**
     * Moves through Initial, Scanning, then Loaded, Empty or Error during a scan, and to
     * Connecting when a connection starts. Callers can also set it directly through
     * updateDiffuserListState or resetDiffuserListState.
     */
    private val _diffuserListState = MutableStateFlow<DiffuserListState>(DiffuserListState.Initial)
    val diffuserListState: StateFlow<DiffuserListState> get() = _diffuserListState

    /**
     * Stays Progress until a cartridge notification or a fragrance response replaces it.
     */
    private val _carDiffuserFragranceInfoScreenState =
        MutableStateFlow<DiffuserFragranceInfoCarScreenState>(
            DiffuserFragranceInfoCarScreenState.Progress
        )

    val carDiffuserFragranceInfoScreenState: StateFlow<DiffuserFragranceInfoCarScreenState> get() = _carDiffuserFragranceInfoScreenState

    private val _isShowExitOnBoardingDialog = MutableStateFlow(false)
    val isShowExitOnBoardingDialog: StateFlow<Boolean> get() = _isShowExitOnBoardingDialog

    /**
     * Holds the runtime from the last successful cartridge notification and is copied into
     * cartridgeRunTimeSeconds when the fragrance entity arrives.
     */
    var diffuserRuntime: Int = 0
    /**
     * Keeps the latest connect-with-timeout job so that a new attempt can cancel a pending one.
     */
    private var connectJob: Job? = null

    /**
     * This is used to identify if the onboarding request was already successful.
     */
    private var wasOnboardingRequestAlreadySuccessful: Boolean = false

    internal fun wasOnboardingRequestAlreadySuccessful() = wasOnboardingRequestAlreadySuccessful

    /**
     * Each scan pass lasts 5 seconds. If the pass ends with a Loaded list, another pass starts;
     * otherwise the state becomes Empty and scanning stops. Because every pass first resets the
     * state to Scanning, the list is rebuilt from scratch each pass. Example: pass one finds A and
     * B (Loaded), the timeout triggers pass two, and if pass two finds nothing the state is still
     * Scanning at its timeout, so it becomes Empty.
     */
    fun startBLEScanning() {

        // The task name is the guard, so calling this while a scan runs does nothing.
        if (taskManager.isRunning("scan_diffusers")) return

        taskManager.launch("scan_diffusers", LocalDispatchers.IO) {
            do {
            var scanAgain = false
            _diffuserListState.update { DiffuserListState.Scanning }
            try {
                // The scan flow is only ended by this timeout. The resulting
                // TimeoutCancellationException is caught below, and that catch decides whether to
                // scan again.
                withTimeout(timeMillis = 5000L) {
                    BLEScanner.Builder(context).apply {
                        // only scan devices advertising the diffuser service uuid
                        filters = (
                            listOf(
                                ScanFilter.Builder()
                                    .setServiceUuid(ParcelUuid.fromString("effc7a09-9889-44b0-a80b-1ee079591945"))
                                    .build()
                            )
                        )
                        scanSettings = ScanSettings.Builder().setScanMode(SCAN_MODE_LOW_LATENCY).build()
                        // The device type comes from the current diffuserModel, so the scanner is
                        // built for the model being onboarded.
                        bleDeviceType = diffuserModel.getBLEDeviceType()
                    }.build()
                        .results
                        .collect { response ->
                            when (response) {
                                is BLEScanner.ScanResponse.Success -> {
                                    // Entries are matched by Bluetooth device name. A result with
                                    // the same name as an entry replaces it, and any other result
                                    // is appended. Two devices that both have a null name also
                                    // count as a match.
                                    _diffuserListState.update { state ->
                                        if (state is DiffuserListState.Loaded) {

                                            DiffuserListState.Loaded(
                                                state.diffusersList.replaceOrPlusBy(
                                                    CustomBluetoothDevice(
                                                        response.scanResult.device,
                                                        response.scanResult.scanRecord?.let {
                                                            // The version is decoded from the advertised scan
                                                            // record and is null when the result has no scan
                                                            // record.
                                                            ManufacturerDataDecoderFactory.getDecoder(it).deviceVersion
                                                        },
                                                    )
                                                ) { connectedDevice ->
                                                    response.scanResult.device.name == connectedDevice.bluetoothDevice.name
                                                }
                                            )

                                        } else DiffuserListState.Loaded(
                                            listOf(
                                                CustomBluetoothDevice(
                                                    response.scanResult.device,
                                                    response.scanResult.scanRecord?.let {
                                                        ManufacturerDataDecoderFactory.getDecoder(it).deviceVersion
                                                    },
                                                )
                                            )
                                        )

                                    }
                                }

                                is BLEScanner.ScanResponse.Error -> {
                                    // A scanner error is reported through the list state instead
                                    // of being thrown.
                                    onScanFailureResponse(response.errorState)
                                }
                            }
                        }
                }
            } catch (timeOut: TimeoutCancellationException) {
                // If nothing was found in this pass the result is Empty; otherwise scanAgain keeps
                // the loop going.
                if (diffuserListState.value !is DiffuserListState.Loaded)
                    _diffuserListState.update { DiffuserListState.Empty }
                else scanAgain = true
            }
            } while (scanAgain)
        }

    }

    /**
     * clean() runs before the Error state is published.
     */
    private fun onScanFailureResponse(bleConnectivityErrorState: BLEConnectivityErrorState) {
        clean()
        _diffuserListState.update { DiffuserListState.Error(bleConnectivityErrorState) }
    }

    fun resetDiffuserListState() {
        _diffuserListState.update { DiffuserListState.Initial }
    }

    /**
     * The state is set to Connecting before the connection starts. The observer is started
     * afterwards so it can react to Disconnected or Error for this attempt.
     */
    fun connectToDiffuser(address: String) {
        _diffuserListState.update { DiffuserListState.Connecting }
        connect(address)
        observeBleDiffuserConnectionState()
    }

    private fun observeBleDiffuserConnectionState() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.onboarding_observe_ble_connection_state",
            LocalDispatchers.IO
        ) {
            // Both Disconnected and Error lead to disposeAllGracefully on the task manager; any
            // other connection state is ignored.
            diffuserConnectionState.collectLatest { connectionState ->
                if (connectionState is BLEDeviceConnectivityState.Disconnected) {
                    taskManager.disposeAllGracefully()
                } else if (connectionState is BLEDeviceConnectivityState.Error) {
                    taskManager.disposeAllGracefully()
                }
            }
        }
    }

    fun observeCarDiffuserScreenState() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_car_diffuser_screen_state",
            LocalDispatchers.IO
        ) {
            // Only Response states whose payload is a DataFragranceEntity are handled; any other
            // payload is skipped.
            carDiffuserScreenState.collect { screenState ->
                if (screenState is BLECarDiffuserScreenState.Response<*>) {
                    when (val response = screenState.response) {
                        is DataFragranceEntity -> {
                            handleFragranceResponse(response)
                        }
                    }
                }
            }
        }

    }

    /**
     * Merges the fragrance entity into diffuserDetailsData together with the stored runtime, then
     * picks a screen state. Example: an expectedLifeHours of null, 0 or -5 becomes 30, while 48
     * stays 48. The code "UKNC" selects UnknownFragranceDetected, and any other code selects
     * FragranceDetected.
     */
    private fun handleFragranceResponse(fragranceDetails: DataFragranceEntity) {
        // falls back to 30 hours when no positive expected life is given
        val expectedLifeHours = fragranceDetails.expectedLifeHours?.takeIf { it > 0 } ?: 30
        val fragranceCode = fragranceDetails.fragranceVialCode
        updateDiffuserDetailsData(
            diffuserDetailsData.value.copy(
                expectedLifeHours = expectedLifeHours,
                cartridgeRunTimeSeconds = diffuserRuntime.toLong(),
                brandName = fragranceDetails.brand.orEmpty(),
                fragranceName = fragranceDetails.name,
                fragranceCode = fragranceCode,
                sqImgUrl = fragranceDetails.squareImageUrl.orEmpty(),
            )
        )
        updateCarDiffuserFragranceInfoScreenState(
            if (fragranceCode == "UKNC") {
                DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected(
                    fragranceDetails
                )
            } else {
                DiffuserFragranceInfoCarScreenState.FragranceDetected(
                    fragranceDetails
                )
            }
        )
    }

    /**
     * Any active previous attempt is cancelled first, so only one timeout runs at a time. The
     * attempt has 10 seconds to reach Connected. If it times out while the state is already
     * Disconnected or Error, nothing more is done, because the connection observer reacts to those
     * states. Any other state is logged, disconnected and has its GATT closed.
     */
    fun connectToDiffuserWithTimeout(address: String) {
        connectJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        connectJob = taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                withTimeout(timeMillis = 10000) {
                    connectToDiffuser(address)
                    // On a state flow this suspends until a Connected value shows up, so only the
                    // surrounding timeout ends a connection that never arrives.
                    diffuserConnectionState.firstOrNull { it is BLEDeviceConnectivityState.Connected }
                }
            } catch (timeOut: TimeoutCancellationException) {
                if (diffuserConnectionState.value is BLEDeviceConnectivityState.Disconnected ||
                    diffuserConnectionState.value is BLEDeviceConnectivityState.Error
                ) {
                    return@launch
                } else {
                    Timber.w(
                        this@DiffuserOnboardingCarViewModel,
                        "Failed to connect to diffuser - reached timeout [${diffuserConnectionState.value}]"
                    )
                    disconnect()
                    closeGATT()
                }
            }
        }
    }

    /**
     * A status of 1 stores the runtime and resolves the fragrance. Any other status clears the
     * fragrance fields and asks the user to insert a fragrance.
     */
    private fun handleFragranceDetailsResponse(fragranceDetailsResponse: FragranceDetailsCommandInfo.FragranceDetailsResponse) {
        if (fragranceDetailsResponse.status == 1) {
            fragranceDetailsResponse.runtime?.let {
                diffuserRuntime = it.toInt()
            }
            fragranceDetailsResponse.fragrance?.let {
                // When online, the fragrance is fetched now. When offline, the lookup is stored as
                // a command to run after reconnecting.
                if (context.getCurrentConnectivityState() == NetworkConnectionState.Online) {
                    getFragranceDetails(
                        it, displayProgressOnFragranceChange
                    )
                } else {
                    updateBLECommandToExecuteAfterReConnectState(
                        BLECommandToExecuteAfterReConnect.GetFragranceDetails(it)
                    )
                }
            }
        } else {
            // The runtime shown is reset to 0, but expectedLifeHours is left unchanged.
            updateDiffuserDetailsData(
                diffuserDetailsData.value.copy(
                    cartridgeRunTimeSeconds = 0,
                    brandName = "",
                    fragranceName = "",
                    fragranceCode = null,
                    fragranceId = "",
                    sqImgUrl = "",
                    fragranceDescription = "",
                )
            )
            updateCarDiffuserFragranceInfoScreenState(DiffuserFragranceInfoCarScreenState.InsertFragrance)
        }
    }

    /**
     * Every Success notification on this flow is handled as a FragranceDetailsResponse. An Error
     * notification switches the fragrance screen to Error.
     */
    fun collectFragranceDetails() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_diffuser_cartridge_fragrance_details",
            LocalDispatchers.IO
        ) {
            diffuserCartridgeFragranceDetails.collectLatest { notification ->
                if (notification is Notification.Success<*>) {
                    // collectLatest cancels handling of an older notification if a newer one
                    // arrives before it finishes.
                    handleFragranceDetailsResponse(notification.response as FragranceDetailsCommandInfo.FragranceDetailsResponse)
                } else if (notification is Notification.Error) {
                    updateCarDiffuserFragranceInfoScreenState(DiffuserFragranceInfoCarScreenState.Error)
                }
            }
        }
    }

    fun updateCarDiffuserFragranceInfoScreenState(newCarDiffuserFragranceInfoScreenState: DiffuserFragranceInfoCarScreenState) {
        _carDiffuserFragranceInfoScreenState.update { newCarDiffuserFragranceInfoScreenState }
    }

    fun updateDiffuserListState(newDiffuserState: DiffuserListState) {
        _diffuserListState.update { newDiffuserState }
    }

    /**
     * InProgress results are ignored. A Value with isOnboarded, or a failure whose message is
     * "Device Already Exists", marks the request as successful and starts the wait for the
     * diffuser's onboarded flag. Any other outcome reports a failure with the extracted message,
     * or with an empty message when the Value says the device is not onboarded.
     */
    fun onboardCarDiffuser(onboardCarDiffuser: OnboardCarDiffuser) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            onBoardCarDiffuserUseCase.run(
                OnboardCarDiffuserUseCase.OnboardCarDiffuserRequestValues(
                    onboardCarDiffuser = onboardCarDiffuser
                )
            ).collectLatest { result ->
                when (result) {
                    is InProgress -> {

                    }

                    is Value -> {
                        if (result.responseValues.isOnboarded) {
                            onCarDiffuserOnBoardingPartiallyComplete()
                            wasOnboardingRequestAlreadySuccessful = true
                        } else {
                            onCarDiffuserOnBoardingFailure("")
                        }
                    }

                    is Fail -> {
                        val exception = result.throwable
                        val errorMessage = when (exception) {
                            is BaseRetrofitHttpException -> (exception.error as ErrorEntity).message

                            else -> exception.message ?: ""
                        }
                        if (errorMessage == "Device Already Exists") {
                            wasOnboardingRequestAlreadySuccessful = true
                            onCarDiffuserOnBoardingPartiallyComplete()
                        } else {
                            Timber.e(
                                this@DiffuserOnboardingCarViewModel,
                                "Onboard car diffuser error",
                                exception
                            )
                            onCarDiffuserOnBoardingFailure(errorMessage)
                        }
                    }
                }
            }
        }
    }

    /**
     * This only continues while still connected; otherwise it reports a BLE connection timeout
     * error. It publishes OnBoardingPartiallyComplete and then polls the screen state every 500 ms
     * for up to 20 seconds, which is 40 polls.
     */
    private fun onCarDiffuserOnBoardingPartiallyComplete() {
        if (!isConnectedToBLEDevice())
            return updateGenericScreenState(
                BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
            )
        updateGenericScreenState(BLECarDiffuserScreenState.OnBoardingPartiallyComplete)
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            val checkForOnBoardingCompleteIntervalInMillis = 500L
            val checkTimeLimitInMillis = 20_000L
            var timeElapsed = 0L
            while (true) {
                // After 40 delays the limit is reached. An error is raised only if the state is
                // still OnBoardingPartiallyComplete or Progress; any other state is left as it is.
                if (timeElapsed >= checkTimeLimitInMillis) {
                    if (carDiffuserScreenState.value is BLECarDiffuserScreenState.OnBoardingPartiallyComplete) {
                        updateGenericScreenState(BLECarDiffuserScreenState.Error("Failed to set Onboarded flag in time."))
                    }
                    if (carDiffuserScreenState.value is BLECarDiffuserScreenState.Progress) {
                        updateGenericScreenState(BLECarDiffuserScreenState.Error("Failed to set Onboarded flag in time."))
                    }
                    return@launch
                }
                // Once the diffuser reports OnBoardingComplete, polling stops with no further
                // update.
                if (carDiffuserScreenState.value is BLECarDiffuserScreenState.OnBoardingComplete) return@launch
                delay(checkForOnBoardingCompleteIntervalInMillis)
                timeElapsed += checkForOnBoardingCompleteIntervalInMillis
                // A lost connection ends polling silently, without setting the timeout error.
                if (!isConnectedToBLEDevice()) return@launch
            }
        }
    }

    /**
     * Assigns the value directly; the other setters in this class go through update.
     */
    fun updateIsShowExitOnBoardingDialogValue(isShowExitOnBoardingDialogValue: Boolean) {
        _isShowExitOnBoardingDialog.value = isShowExitOnBoardingDialogValue
    }

    /**
     * The MAC address is logged with its colons removed. Firmware and hardware versions fall back
     * to empty strings when no diffuser details are passed. The mapper result is cast to
     * CarDiffuserSetup.
     */
    fun logCarDeviceConnected(
        flow: AnalyticsAppFlow,
        diffuserDetails: DiffuserDetailsCommandInfo.DiffuserDetailsResponse?
    ) {
        val setupVersion =
            DiffuserAnalyticsMapper.map(diffuserModel) as DiffuserSetupVersion.CarDiffuserSetup
        val screen = CarOnboarding.DiffuserConnectedScreen(flow, setupVersion)
        val macAddress = diffuserMACAddress.removeColons()
        val name = diffuserName
        val analyticsType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserModel)
        val firmwareVersion = diffuserDetails?.fw ?: String.EMPTY
        val hardwareVersion = diffuserDetails?.hw ?: String.EMPTY
        logEvent(
            DiffuserConnected(
                screen,
                DiffuserData(macAddress, analyticsType, hardwareVersion, firmwareVersion, name)
            )
        )
    }

    /**
     * Logs nothing unless Bluetooth permission is granted. A device with no name is logged with an
     * empty name, and every scanned entry carries false as its second value.
     */
    fun logCarDevicesFound(diffusersList: List<CustomBluetoothDevice>) {
        if (KnownPermissions.isBluetoothPermitted(context)) {
            val flow = AnalyticsAppFlow.ONBOARDING
            val setupVersion =
                DiffuserAnalyticsMapper.map(diffuserModel) as DiffuserSetupVersion.CarDiffuserSetup
            val screen = CarOnboarding.DeviceWakeUpScreen(flow, setupVersion)
            val analyticsType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserModel)
            val scannedDiffusers = diffusersList.map { device ->
                BleScannedDiffuserAnalyticData(device.bluetoothDevice.name ?: "", false)
            }
            logEvent(DiffusersFound(screen, analyticsType, scannedDiffusers))
        }
    }

    /**
     * The event always records the first bay, the smart-vial insertion method and an APP event
     * type. Hardware and firmware are left empty, and the model name is used where the connected
     * event uses diffuserName.
     */
    fun logFragranceAdded(flow: AnalyticsAppFlow, fragranceDetail: DiffuserFragranceSetUpData) {
        val setupVersion =
            DiffuserAnalyticsMapper.map(diffuserModel) as DiffuserSetupVersion.CarDiffuserSetup
        val screen = CarOnboarding.FragranceDetectedScreen(flow, setupVersion)
        val bayType = DiffuserBayType.FIRST_BAY.toAnalyticsEvent()
        val fragranceCode = fragranceDetail.fragranceCode
        val fragranceName = fragranceDetail.fragranceName
        val insertionMethod = FragranceInsertionMethod.SMART_VIAL
        val eventType = EventType.APP
        val macAddress = diffuserMACAddress.removeColons()
        val modelName = diffuserModel.name
        val analyticsType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserModel)
        val data = DiffuserData(macAddress, analyticsType, String.EMPTY, String.EMPTY, modelName)
        logEvent(
            FragranceAdded(screen, data, bayType, fragranceCode, fragranceName, insertionMethod, eventType)
        )
    }

    /**
     * Moves the [BLECarDiffuserManager] created in the onboarding scope into the scope of [diffuserId]
     * and closes the onboarding scope afterwards.
     * */
    internal fun transferBleManagerFromOnboardingScopeToDiffuserIdScope(diffuserId: String) {
        // Any existing scope for diffuserId is closed first, so the manager is declared into a
        // freshly created scope.
        BleDiffuserScopeManager.closeDiffuserScope(diffuserId)
        val onboardingId = "onboarding"
        val onboardingScope = BleDiffuserScopeManager.getDiffuserScope(onboardingId)
        // The manager must be fetched before the onboarding scope is closed at the end of this
        // method.
        val bleCarDiffuserManager = onboardingScope.get<BLECarDiffuserManager>()
        val currentDiffuserScope = BleDiffuserScopeManager.getDiffuserScope(diffuserId)
        currentDiffuserScope.declare(bleCarDiffuserManager)
        BleDiffuserScopeManager.closeDiffuserScope(onboardingId)
    }

}
