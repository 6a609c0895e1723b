/*
 * Runs the Bluetooth setup screen for a diffuser: it scans nearby devices, picks or offers one,
 * connects to it, runs the initial device setup and publishes each step as a
 * DeviceSetupConnectionState in one state flow. The usual path is networkConnectionCheck, then
 * startScan, then handleScanResults, which either lists several devices, falls back to the other
 * Pura model, reports none, or connects through onSingleDiffuserDetected and connectDevice. A
 * successful connection goes to getDiffuserDetails, which ends in Connecting directly or after
 * startDeviceSetup. The state flow and taskManager are shared by all steps, and scan, connection
 * and setup failures pass through emitFetchError or setConnectionError.
 */
package unnamed

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.daldevio.base.analytics.BleScannedDiffuserAnalyticData
import com.daldevio.base.analytics.DidNotFindDiffuser
import com.daldevio.base.analytics.DiffuserConnected
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserReadyScreenEvent
import com.daldevio.base.analytics.DiffuserSetupScreenEvent
import com.daldevio.base.analytics.DiffusersFound
import com.daldevio.base.analytics.ScanningForDiffusers
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.DeviceConfig
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.deviceIdOf
import com.daldevio.homeonboarding.homesetup.isChangeWifi
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

class DeviceSetupViewModel(application: Application) : BaseViewModel(application), Loggable {

    /**
     * Starts as Pending. Every state change in this class writes this one value, so the latest
     * emission replaces whatever state was there before.
     */
    private val _uiState = StateFlowFactory.create<DeviceSetupConnectionState>(DeviceSetupConnectionState.Pending)
    val uiStateFlow: ReadOnlyStateFlow<DeviceSetupConnectionState> = _uiState

    /**
     * These three dependencies are resolved from Koin on first access, not when the view model is
     * built.
     */
    private val diffuserRepository: DiffuserRepository by lazy { getKoin().get<DiffuserRepository>() }
    private val setupUseCase: DeviceSetupUseCase6 by lazy { getKoin().get<DeviceSetupUseCase6>() }
    private val bleManager: BleManager by lazy { getKoin().get<BleManager>() }

    override val domain: Domain = Domain.V4SETUP

    override val fileName: String = "DeviceSetupViewModel"

    /**
     * Only the two named states count as off, so any other Bluetooth state reported by bleManager
     * is treated as enabled.
     */
    fun isBluetoothEnabled(): Boolean {
        val state = bleManager.bluetoothState()
        
        return state != BluetoothState.BLUETOOTH_NOT_ENABLED && state != BluetoothState.BLUETOOTH_NOT_AVAILABLE
    }

    /**
     * The "package:" URI points the system settings details screen at this app's own package.
     */
    fun createAppSettingsIntent(): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.parse("package:${getApplication<Application>().packageName}")
        }

    fun createPlayStoreIntent(): Intent {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=${getApplication<Application>().packageName}")

        return Intent(Intent.ACTION_VIEW, uri)
    }

    /**
     * Used both on error and in onCleared, so a failure or teardown stops the BLE scan and
     * disposes the registered tasks together.
     */
    fun stopAll() {
        bleManager.stopScan()
        taskManager.disposeAll()
    }

    fun emitState(state: DeviceSetupConnectionState) {
        _uiState.value = state
    }

    fun emitIdleState() {
        _uiState.value = DeviceSetupConnectionState.Pending
    }

    /**
     * Acts only when the current state is DiffuserSelected, meaning a device of the other model
     * was offered. It adopts that model in setupFlow and then branches as handleScanResults does:
     * several devices are listed, one is connected, and an empty list does nothing.
     */
    fun resumePendingSelection(setupFlow: SetupFlow) {
        val pending = _uiState.value as? DeviceSetupConnectionState.DiffuserSelected ?: return

        setupFlow.deviceModel = pending.diffuserModel

        if (pending.diffusers.size > 1) {
            handleMultipleDiffusers(pending.diffusers)
        } else {
            pending.diffusers.firstOrNull()?.also { onSingleDiffuserDetected(it, setupFlow) }
        }
    }

    fun startScan(setupFlow: SetupFlow, analyticsScreen: DiffuserSetupScreenEvent) {
        // The scanning event uses the requested model from setupFlow, before any results are
        // known.
        logAnalyticsEvent(ScanningForDiffusers(analyticsScreen, DiffuserAnalyticsMapper.modelMapper.toAnalyticsType(setupFlow.deviceModel)))

        val scanObservable = diffuserRepository.scanDiffusers(
            DeviceRequestUseCase.RequestValues(setupFlow.deviceModel)
        )

        val disposable = scanObservable.subscribe({ data ->
            when (data) {
                is InProgress -> Unit
                is Value -> {
                    val response = data.responseValues as DeviceRequestUseCase.ResponseValues

                    val newDevicesRawList = response.notOnboarded

                    // All three lists use the same device-id filter, so with a known id only
                    // devices whose name matches that id survive in any group.
                    val newDevicesOfPuraDeviceModel = filterPuraDevices(newDevicesRawList, deviceId = deviceIdOf(setupFlow))

                    val onboardedDevicesOfPuraDeviceModel = filterPuraDevices(response.onboarded, deviceId = deviceIdOf(setupFlow))

                    val otherModelDevices = filterPuraDevices(response.otherModels, deviceId = deviceIdOf(setupFlow))

                    // Combines matching onboarded and not-onboarded devices. The found event is
                    // logged when either group is non-empty, even if no new device was seen.
                    val nonOnboardedPurifier = buildAnalyticsData(onboardedDiffusers = onboardedDevicesOfPuraDeviceModel, notOnboardedDiffusers = newDevicesOfPuraDeviceModel)

                    if (nonOnboardedPurifier.isNotEmpty()) {
                        logAnalyticsEvent(DiffusersFound(analyticsScreen, DiffuserAnalyticsMapper.modelMapper.toAnalyticsType(setupFlow.deviceModel), nonOnboardedPurifier))
                    }

                    // Only not-onboarded devices of the requested model can be connected. Devices
                    // of other models are passed on only for the model fallback.
                    handleScanResults(
                        scannedDiffusers = newDevicesOfPuraDeviceModel,
                        setupFlow = setupFlow,
                        analyticsScreen = analyticsScreen,
                        foundNonOnboardedDifferentDiffuserModel = otherModelDevices
                    )
                }
                is Fail -> emitFetchError(data.throwable)
            }
        }, { error ->
            Logger.e(this@DeviceSetupViewModel, "Scan BLE devices critical error", error)
            // A stream-level error ends the flow the same way a Fail value does.
            emitFetchError(error)
        })

        taskManager.registerDisposable(disposable)
    }

    fun networkConnectionCheck(setupFlow: SetupFlow, analyticsScreen: DiffuserSetupScreenEvent) {
        // The call-type key stops a second connection check from starting while one is still
        // running.
        if (taskManager.isRunning("com.daldevio.android.call_type.check_connection")) {
            return
        }

        // The observable is set up under the same key that isRunning checks above.
        val pairingObservable = taskManager.setupObservable(diffuserRepository.connectionCheck(), "com.daldevio.android.call_type.check_connection")
        
        // InProgress shows Initial, and a successful check chains straight into startScan with the
        // same flow and screen.
        val disposable = pairingObservable.subscribe({ data ->
            when (data) {
                is InProgress -> emitState(DeviceSetupConnectionState.Initial)
                is Value -> startScan(setupFlow, analyticsScreen)
                is Fail -> emitFetchError(data.throwable)
            }
        }, { error ->
            emitFetchError(error)
        })
        
        taskManager.registerDisposable(disposable)
    }

    fun getDiffuserDetails(deviceBleMacAddress: String, diffuserDetail: DeviceDetails, setupFlow: SetupFlow) {
        Logger.i(this, "Diffuser details fetched")

        // Missing address, versions or name are sent to analytics as empty strings instead of
        // nulls.
        val deviceData = DiffuserData(diffuserDetail.macAddress ?: "",
                DiffuserAnalyticsMapper.modelMapper.toAnalyticsType(setupFlow.deviceModel),
                diffuserDetail.hwVersion?.toString() ?: "",
                diffuserDetail.fwVersion?.toString() ?: "",
                diffuserDetail.displayName ?: "")

        val analyticsScreen = DiffuserReadyScreenEvent(setupFlow.toAnalyticsFlow(), setupFlow.toSetupVersion())
        
        logAnalyticsEvent(DiffuserConnected(analyticsScreen, deviceData))

        // When only Wi-Fi is being changed, the initial device setup is skipped and the state goes
        // straight to Connecting.
        if (setupFlow.isChangeWifi()) {
            setConnecting(deviceBleMacAddress, diffuserDetail)
        } else {
            startDeviceSetup(deviceBleMacAddress, diffuserDetail)
        }
    }

    fun onDeviceSelected(selectedDevice: ScannedHomeDiffuser, setupFlow: SetupFlow) {
        // The progress state carries the chosen device, so it stays visible while connecting.
        connectDevice(selectedDevice, DeviceSetupConnectionState.DeviceSelected(selectedDevice), setupFlow)
    }

    fun onSingleDiffuserDetected(foundDiffuser: ScannedHomeDiffuser, setupFlow: SetupFlow) {
        Logger.i(this, "Single diffuser detected")

        // Scanning is emitted here and also passed as the progress state, so the InProgress
        // callback from the connection emits it again.
        emitState(DeviceSetupConnectionState.Scanning)

        connectDevice(foundDiffuser, DeviceSetupConnectionState.Scanning, setupFlow)
    }

    fun connectDevice(scannedDevice: ScannedHomeDiffuser, progressState: DeviceSetupConnectionState, setupFlow: SetupFlow) {
        val deviceBleMacAddress = scannedDevice.deviceBleMacAddress

        // Runs after handleScanResults has called taskManager.disposeAll, so the connection
        // subscription is the one registered afterward.
        diffuserRepository.connectDiffuser(deviceBleMacAddress).subscribe({
            when (it) {
                is InProgress -> emitState(progressState)
                is Value -> {
                    val response = it.responseValues as ConnectDiffuserUseCase.ResponseValues
                    
                    // The returned details are changed in place so that their model is the scanned
                    // device's model code before they are passed on.
                    val diffuserDetail = response.deviceDetails.apply { model = scannedDevice.modelCode }

                    getDiffuserDetails(deviceBleMacAddress, diffuserDetail, setupFlow)
                }
                is Fail -> emitFetchError(it.throwable)
            }
        }, { error ->
            emitFetchError(error)
        }).also { disposable -> taskManager.registerDisposable(disposable) }
    }

    /**
     * Lets callers report an empty result themselves, with the same logging and state as a scan
     * that found nothing.
     */
    fun reportNoDiffusers(analyticsScreen: DiffuserSetupScreenEvent) {
        onNoDiffusersFound(analyticsScreen)
    }

    fun onNoDiffusersFound(analyticsScreen: DiffuserSetupScreenEvent) {
        Logger.i(this, "No diffusers detected")

        logAnalyticsEvent(DidNotFindDiffuser(analyticsScreen, analyticsScreen.diffuserSetupVersion))
        
        // Disconnected is the state shown when nothing usable was found.
        emitState(DeviceSetupConnectionState.Disconnected)
    }

    fun handleScanResults(
        scannedDiffusers: List<ScannedHomeDiffuser>,
        setupFlow: SetupFlow,
        analyticsScreen: DiffuserSetupScreenEvent,
        foundNonOnboardedDifferentDiffuserModel: List<ScannedHomeDiffuser>
    ) {
        // Calls disposeAll before deciding anything, and this runs inside the scan callback, which
        // is itself a registered disposable.
        taskManager.disposeAll()

        if (scannedDiffusers.isEmpty()) {
            // Nothing of the requested model was found; offer the other model if one is nearby
            if (setupFlow.deviceModel == DiffuserModel.PURA_4 && foundNonOnboardedDifferentDiffuserModel.hasModel(DiffuserModel.PURA_3)) {
                emitState(DeviceSetupConnectionState.DiffuserSelected(DiffuserModel.PURA_3, foundNonOnboardedDifferentDiffuserModel.filterByModel(DiffuserModel.PURA_3)))
                return
            }

            if (setupFlow.deviceModel == DiffuserModel.PURA_3 && foundNonOnboardedDifferentDiffuserModel.hasModel(DiffuserModel.PURA_4)) {
                emitState(DeviceSetupConnectionState.DiffuserSelected(DiffuserModel.PURA_4, foundNonOnboardedDifferentDiffuserModel.filterByModel(DiffuserModel.PURA_4)))
                return
            }

            onNoDiffusersFound(analyticsScreen)
            return
        }

        // Exactly one device connects right away. Two or more go to a list for the user to pick
        // from.
        if (scannedDiffusers.size == 1) {
            onSingleDiffuserDetected(scannedDiffusers.first(), setupFlow)
        } else {
            handleMultipleDiffusers(scannedDiffusers)
        }
    }

    /**
     * Only publishes the list. The connection starts later, through onDeviceSelected.
     */
    private fun handleMultipleDiffusers(foundDiffusers: List<ScannedHomeDiffuser>) {
        Logger.i(this, "Multiple diffusers detected")
        
        emitState(DeviceSetupConnectionState.DiffusersLoaded(foundDiffusers))
    }

    /**
     * Rebuilds a scanned-device entry from details that are already known. The device type falls
     * back to UNKNOWN, and DeviceSelected is emitted before setup starts.
     */
    fun onDeviceDetails(deviceBleMacAddress: String, deviceDetailsEntity: DeviceDetails) {
        emitState(DeviceSetupConnectionState.DeviceSelected(
            ScannedHomeDiffuser(deviceDetailsEntity.displayName ?: "", deviceBleMacAddress, deviceDetailsEntity.deviceType ?: DiffuserModel.UNKNOWN, deviceDetailsEntity.model!!))
        )

        startDeviceSetup(deviceBleMacAddress, deviceDetailsEntity)
    }

    fun startDeviceSetup(deviceBleMacAddress: String, deviceDetailsEntity: DeviceDetails) {
        // The same kind of key guard as the connection check keeps the initial setup from running
        // twice at once.
        if (taskManager.isRunning("com.daldevio.android.call_type.initial_device_setup")) {
            return
        }

        taskManager.launch("com.daldevio.android.call_type.initial_device_setup") {
            // Each emission of the setup flow is handled in the launched task. A success leads to
            // Connecting, and a failed result leads to ConnectionError with its response code.
            setupUseCase.run(DeviceSetupUseCase6.DeviceSetupRequestValues(deviceDetailsEntity)).collect {
                when (it) {
                    is InProgress -> Unit
                    is Value -> {
                        val setupResult = (it.responseValues as DeviceSetupUseCase6.DeviceSetupResponseValues).initialDeviceSetupResult

                        if (setupResult.isSuccess) {
                            setConnecting(deviceBleMacAddress, deviceDetailsEntity)
                        } else {
                            Logger.e(this@DeviceSetupViewModel, "SetupDevice call failed. [${setupResult.responseCode}, ${setupResult.message}]")
                            setConnectionError(setupResult.message, deviceBleMacAddress, deviceDetailsEntity, null, setupResult.responseCode)
                        }
                    }
                    is Fail -> {
                        val error = it.throwable
                        Logger.e(this@DeviceSetupViewModel, "SetupDevice call failed", error)

                        // A thrown failure has no response code, so errorCode keeps its null
                        // default and the throwable is kept instead.
                        setConnectionError(error.message, deviceBleMacAddress, deviceDetailsEntity, error)
                    }
                }
            }
        }
    }

    fun setConnecting(deviceBleMacAddress: String, diffuserDetail: DeviceDetails) {
        emitState(DeviceSetupConnectionState.Connecting(deviceBleMacAddress, diffuserDetail))
    }

    /**
     * A null message becomes "Unspecified error", so the error state always has text.
     */
    fun setConnectionError(message: String?, deviceBleMacAddress: String, deviceDetailsEntity: DeviceDetails, throwable: Throwable?, errorCode: Int? = null) {
        emitState(DeviceSetupConnectionState.ConnectionError(message ?: "Unspecified error", errorCode, deviceBleMacAddress, deviceDetailsEntity, throwable))
    }

    fun emitFetchError(error: Throwable) {
        Logger.e(this, "Fetch diffuser details error", error)

        // Scanning and tasks stop before Failed is emitted, so callbacks from those tasks cannot
        // replace the Failed state afterward.
        stopAll()
        
        emitState(DeviceSetupConnectionState.Failed(error))
    }

    override fun onCleared() {
        stopAll()

        super.onCleared()
    }

    /**
     * Matches on deviceType, not on modelCode.
     */
    fun List<ScannedHomeDiffuser>.filterByModel(diffuserModel: DiffuserModel): List<ScannedHomeDiffuser> = filter { it.deviceType == diffuserModel }

    /**
     * True when at least one device of the given type is in the list.
     */
    fun List<ScannedHomeDiffuser>.hasModel(diffuserModel: DiffuserModel): Boolean = filterByModel(diffuserModel).isNotEmpty()

    // With a known device id only the matching "Pura-" name is kept, otherwise any Pura BLE name
    fun filterPuraDevices(foundDiffusers: List<RawScanResult>, deviceId: String?): List<ScannedHomeDiffuser> =
            foundDiffusers.filter { rawScanResult ->
                deviceId?.let { StringUtils.startsWith(String.format("Pura-%s", it.take(4)), rawScanResult.deviceName, true) }
                        ?: DeviceConfig.CONFIG_PURA_DEVICE_BLE_PATTERN.matcher(rawScanResult.deviceName).matches()
            }.map { ScannedHomeDiffuser(it.deviceName, it.macAddress, it.deviceType, it.modelCode) }

    /**
     * Onboarded entries, flagged true, come first, followed by not-onboarded entries flagged
     * false, each keeping the device's name.
     */
    fun buildAnalyticsData(
        onboardedDiffusers: List<ScannedHomeDiffuser>,
        notOnboardedDiffusers: List<ScannedHomeDiffuser>
    ): List<BleScannedDiffuserAnalyticData> = onboardedDiffusers.map { BleScannedDiffuserAnalyticData(it.deviceName, true) } +
            notOnboardedDiffusers.map { BleScannedDiffuserAnalyticData(it.deviceName, false) }
}
