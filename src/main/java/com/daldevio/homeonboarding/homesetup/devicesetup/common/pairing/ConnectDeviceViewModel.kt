/*
 * Drives the diffuser connection step of home setup and publishes every stage as one
 * HomeDiffuserConnectionUiState through diffuserSetupState. The normal path runs
 * startConnectionCheck, then scanDiffusers, which name-filters the scan results, then
 * onScanDiffusersSuccessResponse, which picks a state by how many matching diffusers were found. A
 * single hit, a list choice made through onDeviceSelected, or an accepted different model leads to
 * getDiffuserDetails, then to onDiffuserDetailsFetched, which logs analytics and either reports
 * Connected at once or runs the initial setup call. The scan, connection check and detail fetch
 * subscriptions are registered with taskManager, and the setup call is launched through it as a
 * keyed task. clean disconnects BLE and disposes that work, and it runs on failures and when the
 * view model is cleared.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.core.net.toUri

import com.daldevio.base.analytics.BleScannedDiffuserAnalyticData
import com.daldevio.base.analytics.DidNotFindDiffuser
import com.daldevio.base.analytics.DiffuserConnected
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffusersFound
import com.daldevio.base.analytics.ScanningForDiffusers
import com.daldevio.base.analytics.ScreenEvents.DiffuserReadyScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserSetupScreenEvent
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.CONFIG_PURA_DEVICE_BLE_PATTERN
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.ScannedHomeDiffuser
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import com.daldevio.homeonboarding.homesetup.getDeviceIdFilter
import com.daldevio.homeonboarding.homesetup.isDeviceSetupSkipped
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper
import unnamed.ScannedBleDevice

@KoinViewModel
class ConnectDeviceViewModel(application: Application) : BaseViewModel(application), Loggable {
    private val deviceOnboardingController: DeviceOnboardingController by inject()

    /**
     * Internal rather than private, so code outside this class in the same module can reach the
     * use case that callInitialDeviceSetup runs.
     */
    internal val deviceSetupUseCase: DeviceSetupUseCase by inject()

    private val bleManager: BleManager by inject()

    /**
     * domain and fileName are the Loggable values for this class's log output.
     */
    override val domain: Domain = Domain.V4SETUP
    override val fileName: String = "ConnectDeviceViewModel"

    /**
     * Starts at Loading, and onDismissStates returns it there. Every other method replaces the
     * whole value rather than deriving it from the previous state.
     */
    private val _diffuserSetupState =
        MutableStateFlow<HomeDiffuserConnectionUiState>(HomeDiffuserConnectionUiState.Loading)
    val diffuserSetupState: StateFlow<HomeDiffuserConnectionUiState>
        get() = _diffuserSetupState

    /**
     * Runs the initial setup request for already-fetched details and maps its result to Connected
     * or ConnectionFailed. retryDeviceSetupCall also calls it, so the same device can be set up
     * again after a failure.
     */
    private fun callInitialDeviceSetup(
        deviceBleMacAddress: String,
        deviceDetailsEntity: DeviceDetailsEntity,
    ) {
        // A second call while a task under this key is reported as running is ignored, so a
        // repeated tap or retry cannot start two setup requests at once.
        if (!taskManager.isRunning(ACTION_TYPE_INITIAL_DEVICE_SETUP)) {
            taskManager.launch(ACTION_TYPE_INITIAL_DEVICE_SETUP) {
                // collectLatest cancels handling of an older emission when a newer one arrives.
                // Only Value and Fail change the state.
                deviceSetupUseCase.run(DeviceSetupUseCase.DeviceSetupRequest(deviceDetailsEntity))
                    .collectLatest { event ->
                        when (event) {
                            is Value -> {
                                val deviceSetupResult = event.responseValues.initialDeviceSetupResult
                                // A Value can still carry a failed result. In that case the
                                // server's responseCode and message go into ConnectionFailed, and
                                // no throwable is attached.
                                if (deviceSetupResult.success) {
                                    onDeviceSetupSuccessResponse(
                                        deviceBleMacAddress,
                                        deviceDetailsEntity,
                                    )
                                } else {
                                    val errorCode = deviceSetupResult.responseCode
                                    val errorMessage = deviceSetupResult.message
                                    Timber.e(
                                        this,
                                        "SetupDevice call failed. [$errorCode, $errorMessage]",
                                    )
                                    onDeviceSetupFailResponse(
                                        errorMessage,
                                        deviceBleMacAddress,
                                        deviceDetailsEntity,
                                        null,
                                        errorCode,
                                    )
                                }
                            }

                            is Fail -> {
                                // A thrown failure gives ConnectionFailed with the exception and
                                // its message, and errorCode is left at its null default.
                                val throwable = event.throwable
                                Timber.e(this, "SetupDevice call failed", throwable)
                                onDeviceSetupFailResponse(
                                    throwable.message,
                                    deviceBleMacAddress,
                                    deviceDetailsEntity,
                                    throwable,
                                )
                            }

                            is InProgress -> {
                                // do nothing
                            }
                        }
                    }
            }
        }
    }

    /**
     * True when at least one scanned diffuser has the given model. For example, a list holding one
     * PURA_3 gives true for PURA_3 and false for PURA_4.
     */
    private fun containsDiffuserModel(
        scannedDiffusers: List<ScannedHomeDiffuser>,
        diffuserModel: DiffuserModel,
    ): Boolean {
        return getDiffuserModel(scannedDiffusers, diffuserModel).isNotEmpty()
    }

    /**
     * Fetches the device details over BLE for one scanned diffuser. While the fetch is in progress
     * it shows the caller's state: Initial when a single diffuser was found automatically,
     * DeviceSelected when the user picked one.
     */
    private fun getDiffuserDetails(
        scannedDevice: ScannedHomeDiffuser,
        progressState: HomeDiffuserConnectionUiState,
        setupFlow: HomeSetupFlow,
    ) {
        val deviceBleMacAddress = scannedDevice.deviceBleMacAddress
        val deviceDetails = deviceOnboardingController.getDeviceDetails(deviceBleMacAddress)
        val disposable = deviceDetails.subscribe({ event ->
            when (event) {
                is InProgress -> _diffuserSetupState.value = progressState

                is Value -> {
                    val deviceDetails = event.responseValues.deviceDetails
                    // The fetched details get the model code from the scan result before they go
                    // on, so analytics and setup see the scanned model code.
                    deviceDetails.model = scannedDevice.modelCode
                    onDiffuserDetailsFetched(deviceBleMacAddress, deviceDetails, setupFlow)
                }

                is Fail -> onConnectToDiffuserFailureResponse(event.throwable)
            }
        }, { onConnectToDiffuserFailureResponse(it) })
        // Registering the subscription lets clean and disposeAll stop the fetch.
        taskManager.registerDisposable(disposable)
    }

    /**
     * Keeps the entries whose deviceType equals the model, in their original order. An empty input
     * gives an empty list.
     */
    private fun getDiffuserModel(
        scannedDiffusers: List<ScannedHomeDiffuser>,
        diffuserModel: DiffuserModel,
    ): List<ScannedHomeDiffuser> {
        return scannedDiffusers.filter { it.deviceType == diffuserModel }
    }

    /**
     * Handles every failure that happens before setup starts: connection check, scan and detail
     * fetch. It disconnects BLE and drops registered work before showing Error, so nothing still
     * running can overwrite the error state.
     */
    private fun onConnectToDiffuserFailureResponse(throwable: Throwable) {
        Timber.e(this, "Fetch diffuser details error", throwable)
        clean()
        _diffuserSetupState.update { HomeDiffuserConnectionUiState.Error(throwable) }
    }

    /**
     * Builds ConnectionFailed with everything retryDeviceSetupCall needs, the BLE address and the
     * details. A null message becomes "Unspecified error".
     */
    internal fun onDeviceSetupFailResponse(
        message: String?,
        deviceBleMacAddress: String,
        deviceDetailsEntity: DeviceDetailsEntity,
        throwable: Throwable?,
        errorCode: Int? = null,
    ) {
        _diffuserSetupState.update {
            HomeDiffuserConnectionUiState.ConnectionFailed(
                reason = message ?: "Unspecified error",
                errorCode = errorCode,
                deviceBleMacAddress = deviceBleMacAddress,
                diffuserDetail = deviceDetailsEntity,
                throwable = throwable,
            )
        }
    }

    /**
     * The last state of a successful connection. It is reached after a successful setup call, or
     * straight from onDiffuserDetailsFetched when the flow skips setup.
     */
    internal fun onDeviceSetupSuccessResponse(
        deviceBleMacAddress: String,
        diffuserDetail: DeviceDetailsEntity,
    ) {
        _diffuserSetupState.update {
            HomeDiffuserConnectionUiState.Connected(
                deviceBleMacAddress = deviceBleMacAddress,
                diffuserDetail = diffuserDetail,
            )
        }
    }

    /**
     * The analytics event is logged before the skip check, so DiffuserConnected is recorded
     * whether or not the setup call runs afterwards.
     */
    private fun onDiffuserDetailsFetched(
        deviceBleMacAddress: String,
        diffuserDetail: DeviceDetailsEntity,
        setupFlow: HomeSetupFlow,
    ) {
        Timber.i(this, "Diffuser details fetched")

        // Log DiffuserConnected with the DiffuserReady screen event
        val diffuserReadyScreenVersion = DiffuserAnalyticsMapper.map(setupFlow.deviceType)
        val diffuserReadyScreenEvent =
            DiffuserReadyScreenEvent(
                flow = setupFlow.toAnalyticsAppFlow(),
                diffuserSetupVersion = diffuserReadyScreenVersion,
            )
        // Missing MAC address, versions or display name are sent as empty strings, so the event is
        // still logged when the details are incomplete.
        logEvent(
            DiffuserConnected(
                source = diffuserReadyScreenEvent,
                diffuser =
                    DiffuserData(
                        id = diffuserDetail.deviceMacAddress ?: "",
                        diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                        hw = diffuserDetail.hwVersion?.toString() ?: "",
                        fw = diffuserDetail.fwVersion?.toString() ?: "",
                        diffuserName = diffuserDetail.displayName ?: "",
                    ),
            ),
        )

        if (setupFlow.isDeviceSetupSkipped()) {
            onDeviceSetupSuccessResponse(deviceBleMacAddress, diffuserDetail)
        } else {
            /* Setup diffuser */
            callInitialDeviceSetup(deviceBleMacAddress, diffuserDetail)
        }
    }

    /**
     * Logs DidNotFindDiffuser with the screen's setup version and moves the UI to Searching. It is
     * used both for an empty scan and when the user declines a different model.
     */
    private fun onDiffuserNotFound(analyticsScreen: DiffuserSetupScreenEvent) {
        Timber.i(this, "No diffusers detected")

        logEvent(
            DidNotFindDiffuser(
                source = analyticsScreen,
                setupVersion = analyticsScreen.diffuserSetupVersion,
            ),
        )

        _diffuserSetupState.update { HomeDiffuserConnectionUiState.Searching }
    }

    /**
     * Hands the whole filtered list to the UI. The flow goes on through onDeviceSelected once the
     * user picks one.
     */
    private fun onMultipleDiffusersFound(foundDiffusers: List<ScannedHomeDiffuser>) {
        Timber.i(this, "Multiple diffusers detected")
        _diffuserSetupState.update { HomeDiffuserConnectionUiState.DiffuserList(foundDiffusers) }
    }

    /**
     * Shows the given state unchanged. The only caller passes DiffusersFound for the other model.
     */
    private fun onNonOnboardedDiffuserModelFound(uiState: HomeDiffuserConnectionUiState) {
        _diffuserSetupState.update { uiState }
    }

    /**
     * Only the not-onboarded diffusers of the flow's model decide the state here. Onboarded ones
     * are used only for analytics in scanDiffusers.
     */
    private fun onScanDiffusersSuccessResponse(
        scannedDiffusers: List<ScannedHomeDiffuser>,
        setupFlow: HomeSetupFlow,
        analyticsScreen: DiffuserSetupScreenEvent,
        foundNonOnboardedDifferentDiffuserModel: List<ScannedHomeDiffuser>,
    ) {
        // disposeAll runs before any branch starts new work, so a detail fetch that
        // onSingleDiffuserFound starts below is registered after it and is not affected by it.
        taskManager.disposeAll()
        // With zero matches, the other model's not-onboarded diffusers are checked. For example,
        // in a PURA_4 flow with an empty list and two PURA_3 results, the state becomes
        // DiffusersFound(PURA_3, those two). With no match of either kind the state becomes
        // Searching.
        when (scannedDiffusers.size) {
            0 -> {
                // Check for a not-onboarded diffuser of the other model (PURA_4 ↔ PURA_3)
                if (setupFlow.deviceType == DiffuserModel.PURA_4 &&
                    containsDiffuserModel(
                        foundNonOnboardedDifferentDiffuserModel,
                        DiffuserModel.PURA_3,
                    )
                ) {
                    onNonOnboardedDiffuserModelFound(
                        HomeDiffuserConnectionUiState.DiffusersFound(
                            diffuserModel = DiffuserModel.PURA_3,
                            diffusers =
                                getDiffuserModel(
                                    foundNonOnboardedDifferentDiffuserModel,
                                    DiffuserModel.PURA_3,
                                ),
                        ),
                    )
                } else if (setupFlow.deviceType == DiffuserModel.PURA_3 &&
                    containsDiffuserModel(
                        foundNonOnboardedDifferentDiffuserModel,
                        DiffuserModel.PURA_4,
                    )
                ) {
                    onNonOnboardedDiffuserModelFound(
                        HomeDiffuserConnectionUiState.DiffusersFound(
                            diffuserModel = DiffuserModel.PURA_4,
                            diffusers =
                                getDiffuserModel(
                                    foundNonOnboardedDifferentDiffuserModel,
                                    DiffuserModel.PURA_4,
                                ),
                        ),
                    )
                } else {
                    onDiffuserNotFound(analyticsScreen)
                }
            }

            // Exactly one match connects automatically, and two or more show the list.
            1 -> onSingleDiffuserFound(scannedDiffusers.first(), setupFlow)
            else -> onMultipleDiffusersFound(scannedDiffusers)
        }
    }

    /**
     * Sets Initial first, then fetches details, and the fetch reuses Initial as its in-progress
     * state.
     */
    private fun onSingleDiffuserFound(
        foundDiffuser: ScannedHomeDiffuser,
        setupFlow: HomeSetupFlow,
    ) {
        Timber.i(this, "Single diffuser detected")

        val progressState = HomeDiffuserConnectionUiState.Initial
        // The previous state is ignored and replaced outright.
        _diffuserSetupState.update { pastState -> progressState }
        getDiffuserDetails(foundDiffuser, progressState, setupFlow)
    }

    /**
     * Keeps the BLE results whose name matches, then converts them to ScannedHomeDiffuser, keeping
     * name, MAC address, model and type code.
     */
    private fun processFoundDiffusers(
        foundDiffusers: List<ScannedBleDevice>,
        deviceId: String?,
    ): List<ScannedHomeDiffuser> {
        // With a device id, only an exact case-insensitive name match passes. For example, an id
        // ending in "A1B2" gives the key "Pura-A1B2", so the name "PURA-a1b2" matches. An id
        // shorter than four characters is used whole. With a null id, any name that fully matches
        // CONFIG_PURA_DEVICE_BLE_PATTERN passes.
        return foundDiffusers.filter { deviceResult ->
            deviceId?.let {
                val searchKey = String.format("Pura-%s", deviceId.takeLast(4))
                searchKey.equals(deviceResult.name, ignoreCase = true)
            } ?: CONFIG_PURA_DEVICE_BLE_PATTERN.matcher(deviceResult.name)
                .matches()
        }.map { ScannedHomeDiffuser(it.name, it.macAddress, it.diffuserModel, it.deviceTypeCode) }
    }

    /**
     * Logs ScanningForDiffusers, then scans for the flow's deviceType.
     */
    private fun scanDiffusers(
        setupFlow: HomeSetupFlow,
        analyticsScreen: DiffuserSetupScreenEvent,
    ) {
        logEvent(
            ScanningForDiffusers(
                source = analyticsScreen,
                diffuserType =
                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(
                        setupFlow.deviceType,
                    ),
            ),
        )
        val scanObservable =
            deviceOnboardingController.scanDevices(
                ScanBleDevicesUseCase.ScanRequest(
                    deviceType = setupFlow.deviceType,
                ),
            )

        val disposable =
            scanObservable.subscribe({ event ->
                when (event) {
                    is Value -> {
                        // The same device id filter from getDeviceIdFilter is applied to all three
                        // result lists: not-onboarded, onboarded, and not-onboarded of a different
                        // type.
                        val bleScanState = event.responseValues
                        val filteredDevices =
                            processFoundDiffusers(
                                foundDiffusers = bleScanState.scannedNotOnboardedBleDevices,
                                deviceId = getDeviceIdFilter(setupFlow),
                            )
                        val filteredOnboardedDevices =
                            processFoundDiffusers(
                                foundDiffusers = bleScanState.scannedOnboardedBleDevices,
                                deviceId = getDeviceIdFilter(setupFlow),
                            )
                        val filteredFoundNonOnboardedDifferentDiffuserModel =
                            processFoundDiffusers(
                                foundDiffusers = bleScanState.scannedNotOnboardedDifferentTypeBleDevices,
                                deviceId = getDeviceIdFilter(setupFlow),
                            )

                        // Build discovered diffusers analytics list
                        val devicesFound =
                            buildScannedDiffusersAnalyticsList(
                                filteredOnboardedDevices,
                                filteredDevices,
                            )
                        // DiffusersFound is logged only when at least one onboarded or
                        // not-onboarded diffuser passed the filter. Devices of a different type
                        // are not part of it.
                        if (devicesFound.isNotEmpty()) {
                            logEvent(
                                DiffusersFound(
                                    source = analyticsScreen,
                                    diffuserType =
                                        DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(
                                            setupFlow.deviceType,
                                        ),
                                    diffusers = devicesFound,
                                ),
                            )
                        }

                        onScanDiffusersSuccessResponse(
                            scannedDiffusers = filteredDevices,
                            setupFlow = setupFlow,
                            analyticsScreen = analyticsScreen,
                            foundNonOnboardedDifferentDiffuserModel =
                                filteredFoundNonOnboardedDifferentDiffuserModel,
                        )
                    }

                    is Fail -> onConnectToDiffuserFailureResponse(event.throwable)

                    is InProgress -> {
                        // do nothing
                    }
                }
            }, { throwable ->
                Timber.e(this, "Scan BLE devices critical error", throwable)
                onConnectToDiffuserFailureResponse(throwable)
            })
        // Registered so clean, and the disposeAll at the start of onScanDiffusersSuccessResponse,
        // can dispose it.
        taskManager.registerDisposable(disposable)
    }

    /**
     * Build list of discovered diffusers in the shared BleScannedDiffuserAnalyticData format.
     * Combines onboarded devices (isOnboarded = true) and not-onboarded devices (isOnboarded = false).
     */
    private fun buildScannedDiffusersAnalyticsList(
        onboardedDiffusers: List<ScannedHomeDiffuser>,
        notOnboardedDiffusers: List<ScannedHomeDiffuser>,
    ): List<BleScannedDiffuserAnalyticData> {
        // Onboarded entries come first, then not-onboarded ones, each keyed by device name. Two
        // empty inputs give an empty list.
        val result = mutableListOf<BleScannedDiffuserAnalyticData>()
        onboardedDiffusers.forEach {
            result.add(BleScannedDiffuserAnalyticData(it.deviceName, isOnboarded = true))
        }
        notOnboardedDiffusers.forEach {
            result.add(BleScannedDiffuserAnalyticData(it.deviceName, isOnboarded = false))
        }
        return result
    }

    /**
     * Public so the UI can end a connection attempt. It disconnects BLE first, then disposes every
     * registered task.
     */
    fun clean() {
        bleManager.disconnectBle()
        taskManager.disposeAll()
    }

    /**
     * Runs clean so a BLE connection or a running subscription does not outlive the view model.
     */
    override fun onCleared() {
        clean()
        super.onCleared()
    }

    /**
     * Builds an intent for this app's system details settings page, where permissions are managed.
     * The package goes in a package: URI, which is the data form that settings action expects.
     */
    fun getPuraPermissionSettingsIntent(): Intent {
        val getPackageName = getApplication<Application>().packageName
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$getPackageName")
        return intent
    }

    /**
     * Builds a view intent for this app's store listing, using the running package name as the id
     * query value.
     */
    fun getPuraPlayStoreIntent(): Intent {
        val getPackageName = getApplication<Application>().packageName
        val packageUrl = "https://play.google.com/store/apps/details?id=$getPackageName"
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = packageUrl.toUri()
        return intent
    }

    /**
     * Only the two states meaning Bluetooth is off or missing count as disabled. Every other
     * BleState, whether connected or not, returns true.
     */
    fun isBluetoothEnabled(): Boolean {
        val connectionState = bleManager.connectionState
        return connectionState != BleState.BLUETOOTH_NOT_ENABLED &&
            connectionState != BleState.BLUETOOTH_NOT_AVAILABLE
    }

    /**
     * Entry point for a choice from the DiffuserList state. DeviceSelected is shown while the
     * details are fetched, and the rest follows the single-diffuser path.
     */
    fun onDeviceSelected(
        selectedDevice: ScannedHomeDiffuser,
        setupFlow: HomeSetupFlow,
    ) {
        val progressState = HomeDiffuserConnectionUiState.DeviceSelected(selectedDevice)
        getDiffuserDetails(selectedDevice, progressState, setupFlow)
    }

    /**
     * Goes back to the initial Loading state, dropping any error, list or found-model state.
     */
    fun onDismissStates() {
        _diffuserSetupState.update { HomeDiffuserConnectionUiState.Loading }
    }

    /**
     * Has an effect only while the state is DiffusersFound. Any other state makes this a no-op.
     */
    fun onboardingDifferentDiffuserModelAccepted(setupFlow: HomeSetupFlow) {
        val currentState = _diffuserSetupState.value
        if (currentState is HomeDiffuserConnectionUiState.DiffusersFound) {
            // Switching the flow's device type here means later analytics, the skip check and
            // device setup all use the accepted model. An empty list leaves the state at
            // DiffusersFound and does nothing.
            setupFlow.deviceType = currentState.diffuserModel
            // More than one diffuser of the accepted model shows the list. Exactly one connects
            // directly, as a single scan hit would.
            if (currentState.diffusers.size > 1) {
                onMultipleDiffusersFound(currentState.diffusers)
            } else {
                val diffuser = currentState.diffusers.firstOrNull()
                if (diffuser != null) {
                    onSingleDiffuserFound(diffuser, setupFlow)
                }
            }
        }
    }

    /**
     * Declining leads to the same not-found outcome as a scan with no match.
     */
    fun onboardingDifferentDiffuserModelDeclined(analyticsScreen: DiffuserSetupScreenEvent) {
        onDiffuserNotFound(analyticsScreen)
    }

    /**
     * Rebuilds the selected device from the details kept in ConnectionFailed and runs setup again
     * without a new scan or detail fetch.
     */
    fun retryDeviceSetupCall(
        deviceBleMacAddress: String,
        deviceDetailsEntity: DeviceDetailsEntity,
    ) {
        // The entity's deviceType is matched to DiffuserModel by enum name, and a null deviceType
        // becomes UNKNOWN. The name falls back to an empty string.
        val selectedDevice =
            ScannedHomeDiffuser(
                deviceName = deviceDetailsEntity.displayName ?: "",
                deviceBleMacAddress = deviceBleMacAddress,
                deviceType = deviceDetailsEntity.deviceType?.let { DiffuserModel.valueOf(it.name) } ?: DiffuserModel.UNKNOWN,
                modelCode = deviceDetailsEntity.model!!,
            )
        // DeviceSelected is shown as progress, because the setup call leaves the state alone while
        // it is in progress.
        _diffuserSetupState.update { HomeDiffuserConnectionUiState.DeviceSelected(selectedDevice) }
        callInitialDeviceSetup(deviceBleMacAddress, deviceDetailsEntity)
    }

    /**
     * Starts the whole flow. It is ignored while a check under the same key is running.
     */
    fun startConnectionCheck(
        setupFlow: HomeSetupFlow,
        analyticsScreen: DiffuserSetupScreenEvent,
    ) {
        if (!taskManager.isRunning(ACTION_TYPE_CHECK_CONNECTION)) {
            // The observable is wrapped by taskManager under the check key, the same key isRunning
            // tests above.
            val connectionCheckObservable =
                taskManager.setupObservable(
                    deviceOnboardingController.checkConnection(),
                    ACTION_TYPE_CHECK_CONNECTION,
                )

            val disposable =
                connectionCheckObservable.subscribe({ event ->
                    when (event) {
                        is InProgress -> _diffuserSetupState.value =
                            HomeDiffuserConnectionUiState.Success

                        is Value -> {
                            scanDiffusers(setupFlow = setupFlow, analyticsScreen = analyticsScreen)
                        }

                        is Fail -> onConnectToDiffuserFailureResponse(event.throwable)
                    }
                }, { throwable ->
                    onConnectToDiffuserFailureResponse(throwable)
                })
            taskManager.registerDisposable(disposable)
        }
    }

    /**
     * Keys for taskManager's keyed tasks. Each guards one operation against running twice at once.
     */
    companion object {
        private const val ACTION_TYPE_CHECK_CONNECTION =
            "com.daldevio.android.call_type.check_connection"
        private const val ACTION_TYPE_INITIAL_DEVICE_SETUP =
            "com.daldevio.android.call_type.initial_device_setup"
    }
}
