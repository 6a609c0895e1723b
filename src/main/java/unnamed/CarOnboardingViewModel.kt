/*
 * Runs the car diffuser onboarding flow. A BLE scan fills a state flow with the devices it finds.
 * A selected address is passed to connectToDiffuser. A use case then registers the diffuser and
 * sets the screen state to partially complete or to a connection time-out error. Three
 * MutableStateFlows hold the onboarding state, the fragrance info and the exit dialog flag; the UI
 * reads them through read-only getters and writes them through the setters. Scans and onboarding
 * run as taskManager tasks, and setConnectionError disposes all of them before it records the
 * error.
 */
package unnamed

import android.app.Application
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid

import com.daldevio.base.analytics.BleScannedDiffuserAnalyticData
import com.daldevio.base.analytics.CarOnboarding
import com.daldevio.base.analytics.DiffuserConnected
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffusersFound
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.KnownPermissions
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.base.BLEScanner
import com.daldevio.bleapi.base.BLEScanner.ScanResponse
import com.daldevio.bleapi.base.entities.CustomBluetoothDevice
import com.daldevio.bleapi.base.entities.getBLEDeviceType
import com.daldevio.bleapi.base.utility.replaceOrPlusBy
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo.DiffuserDetailsResponse
import com.daldevio.rest.exception.BaseRetrofitHttpException
import com.daldevio.rest.exception.ErrorEntity

import timber.log.Timber
import unnamed.DiffuserModel.Companion.toAnalyticsType
import unnamed.DiffuserOnboardingState.CompletedState
import unnamed.DiffuserOnboardingState.ConnectingState
import unnamed.DiffuserOnboardingState.DevicesFoundState
import unnamed.DiffuserOnboardingState.ErrorState
import unnamed.DiffuserOnboardingState.IdleState
import unnamed.DiffuserOnboardingState.InitialState

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout

import org.koin.core.component.inject

class CarOnboardingViewModel(application: Application) : CarBaseViewModel(application, "onboarding"), Loggable {

    /**
     * Starts at InitialState. A scan sets ConnectingState, scan results set DevicesFoundState, a
     * timed-out pass with no devices sets CompletedState, and scan errors set ErrorState.
     */
    private val diffuserState = MutableStateFlow<DiffuserOnboardingState>(InitialState)

    /**
     * Stays null until the UI supplies fragrance info through setFragranceInfoState.
     */
    private val fragranceInfoState = MutableStateFlow<FragranceInfoScreenState?>(null)

    private val showExitDialogState = MutableStateFlow(false)

    private val onboardUseCase: OnboardCarDiffuserUseCase by inject()

    override val domain = Domain.CARDIFFUSERONBOARDING

    override val fileName: String = "DiffuserSetupViewModel"

    /**
     * IdleState replaces any DevicesFoundState before connecting, so a scan still in flight ends
     * in CompletedState at its timeout unless new results arrive first.
     */
    fun onDeviceSelected(address: String){
        diffuserState.value = IdleState
        connectToDiffuser(address)
    }

    fun getFragranceInfoFlow(): StateFlow<FragranceInfoScreenState?> = fragranceInfoState

    fun getDiffuserStateFlow(): StateFlow<DiffuserOnboardingState> = diffuserState

    fun getExitDialogFlow(): StateFlow<Boolean> = showExitDialogState

    /**
     * The details' fw value fills macId and hw fills ssId; a null response leaves both empty.
     */
    fun sendDiffuserConnectedAnalytics(diffuserDetails: DiffuserDetailsResponse?) {
        val screen = CarOnboarding.DiffuserConnectedScreen()
        val data = DiffuserData(
            deviceId = macAddress.toId(),
            productName = diffuserName,
            type = diffuserModel.toAnalyticsType(),
            macId = diffuserDetails?.fw ?: String.EMPTY,
            ssId = diffuserDetails?.hw ?: String.EMPTY
        )
        logAnalyticsEvent(DiffuserConnected(screen = screen, data = data))
    }

    fun sendDiffusersFoundAnalytics(diffusersList: List<CustomBluetoothDevice>) {
        // Logged only with Bluetooth permission, since reading bluetoothDevice.name requires it on
        // recent Android versions; each device is reported by name, or empty if null, with
        // targetDevice false.
        if (KnownPermissions.isBluetoothPermitted(application)) {
            val screen = CarOnboarding.DeviceWakeUpScreen()
            val data = diffusersList.map { customBluetoothDevice ->
                BleScannedDiffuserAnalyticData(deviceId = customBluetoothDevice.bluetoothDevice.name.orEmpty(), targetDevice = false)
            }
            logAnalyticsEvent(DiffusersFound(screen = screen, data = data, type = diffuserModel.toAnalyticsType()))
        }
    }

    /**
     * Bay, insertion method and source are fixed to FIRST_BAY, SMART_VIAL and APP; macId and ssId
     * are empty, and the product name comes from diffuserModel.name rather than diffuserName.
     */
    fun sendFragranceDetectedAnalytics(fragranceDetail: DiffuserFragranceSetUpData) {
        val screen = CarOnboarding.FragranceDetectedScreen()
        logAnalyticsEvent(
            FragranceAdded(
                screen = screen,
                diffuserData = DiffuserData(
                    deviceId = macAddress.toId(),
                    productName = diffuserModel.name,
                    type = diffuserModel.toAnalyticsType(),
                    macId = String.EMPTY,
                    ssId = String.EMPTY
                ),
                diffuserBayType = DiffuserBayType.FIRST_BAY.toAnalyticsEvent(),
                fragranceId = fragranceDetail.fragranceCode,
                fragranceName = fragranceDetail.fragranceName,
                operationCode = FragranceInsertionMethod.SMART_VIAL,
                operationSourceCode = EventType.APP
            )
        )
    }

    fun onOnboardingFinished() {
        // With a live BLE link onboarding counts as partially complete; without one the same
        // finish is reported as a connection time-out error.
        if (isConnectedToBle()) {
            setScreenState(BLECarDiffuserScreenState.OnBoardingPartiallyComplete)
        } else {
            setScreenState(BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR))
        }
    }

    fun setConnectionError(bleConnectivityErrorState: BLEConnectivityErrorState) {
        // Tasks are disposed first so a running scan cannot replace the ErrorState with later
        // results or with its timeout handling.
        disposeAllTasks()
        diffuserState.value = ErrorState(bleConnectivityErrorState)
    }

    fun onboardCarDiffuser(onboardCarDiffuser: OnboardCarDiffuser) {
          // The use case is collected on the IO dispatcher, and collectLatest drops handling of an
          // older event when a newer one arrives; InProgress events are ignored.
          taskManager.launch(dispatcher = LocalDispatchers.IO) {
            onboardUseCase.run(OnboardCarDiffuserUseCase.RequestValues(onboardCarDiffuser))
                .collectLatest { event ->
                when (event) {
                    is InProgress -> Unit
                    is Value -> {
                        // A Value whose isOnboarded is false is handled as an error with an empty
                        // message.
                        if (event.responseValues.isOnboarded) onOnboardingFinished()
                        else handleSetOnboardedError("")
                    }
                    is Fail -> {
                        val error = event.throwable
                        // For HTTP exceptions the message is read from error.error cast to
                        // ErrorEntity; other throwables give their own message or empty.
                        val errorMessage = if (error is BaseRetrofitHttpException) {
                            (error.error as ErrorEntity).message
                        } else {
                            error.message.orEmpty()
                        }
                        // A rejection with exactly this message is treated as success, so
                        // onboarding a diffuser that is already registered still finishes.
                        if (errorMessage == "Device Already Exists") {
                            onOnboardingFinished()
                        } else {
                            Timber.e(this, "Onboard car diffuser error", error)
                            handleSetOnboardedError(errorMessage)
                        }
                    }
                }
            }
        }
    }

    fun resetState() {
        diffuserState.value = InitialState
    }

    fun scanForDiffusers() {
        // The "scan_diffusers" key allows only one scan task; calls made while it is running do
        // nothing.
        if (!taskManager.isRunning("scan_diffusers")) {
            taskManager.launch("scan_diffusers", LocalDispatchers.IO) {
                diffuserState.emit(ConnectingState)

                // Each pass lasts at most 5000 ms. withTimeout then cancels collection of the
                // results and throws TimeoutCancellationException, which the catch below handles.
                val timeoutMs = 5000L
                try {
                    withTimeout(timeoutMs) {
                        // The scanner keeps only advertisements carrying one fixed service UUID,
                        // scans in low-latency mode, and takes its device type from diffuserModel.
                        BLEScanner.Builder(application).apply {
                            filters = listOf(
                                ScanFilter.Builder()
                                    .setServiceUuid(ParcelUuid.fromString("effc7a09-9889-44b0-a80b-1ee079591945"))
                                    .build()
                            )
                            scanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
                            bleDeviceType = getBLEDeviceType(diffuserModel)
                        }.build().results.collect {
                            handleScanResponse(it)
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    // Only a timed-out scan decides between finishing and scanning again
                    if (diffuserState.value !is DevicesFoundState) {
                        diffuserState.value = CompletedState
                    } else {
                        scanForDiffusers()
                    }
                }
            }
        }
    }

    /**
     * A success is merged into the state with update, so the read and the write happen as one
     * atomic step; an error stops all tasks through setConnectionError.
     */
    private fun handleScanResponse(scanResponse: ScanResponse) {
        when (scanResponse) {
            is ScanResponse.Success -> {
                diffuserState.update { currentState ->
                    val device = scanResponse.scanResult.device
                    // Tx power is parsed from the advertising record when one is present and is
                    // otherwise null.
                    val txPowerLevel = scanResponse.scanResult.scanRecord?.let { ScanRecordParser.parse(it).txPowerLevel }
                    // The first success builds a one-device DevicesFoundState; later ones pass the
                    // new device to replaceOrPlusBy, with isSameDevice as the matching rule.
                    if (currentState is DevicesFoundState) {
                        currentState.copy(
                            devices = currentState.devices
                                .replaceOrPlusBy(CustomBluetoothDevice(device, txPowerLevel)) {
                                    isSameDevice(scanResponse, it)
                                }
                        )
                    } else {
                        DevicesFoundState(listOf(CustomBluetoothDevice(device, txPowerLevel)))
                    }
                }
            }
            is ScanResponse.Error -> {
                setConnectionError(scanResponse.errorState)
            }
        }
    }


    /**
     * Devices match by advertised name, not address, so two devices with null names also match.
     * The cast holds because the only caller passes a Success.
     */
    private fun isSameDevice(scanResponse: ScanResponse, it: CustomBluetoothDevice): Boolean {
        return (scanResponse as ScanResponse.Success).scanResult.device.name == it.bluetoothDevice.name
    }

    /**
     * Moves the BLECarDiffuserManager from the "onboarding" scope into the scope for diffuserId.
     * Any earlier scope for that id is closed first, the manager is declared with allowOverride,
     * and the "onboarding" scope is closed only after the manager has been fetched from it.
     */
    fun registerDiffuserScope(diffuserId: String){
        BleDiffuserScopeManager.closeDiffuserScope(diffuserId)
        val onboardingInMemoryBleApiManager = BleDiffuserScopeManager.getDiffuserScope("onboarding").get<BLECarDiffuserManager>()
        val onboardingScope = BleDiffuserScopeManager.getDiffuserScope(diffuserId)
        onboardingScope.declare(instance = onboardingInMemoryBleApiManager, secondaryTypes = emptyList(), allowOverride = true)
        BleDiffuserScopeManager.closeDiffuserScope("onboarding")
    }

    fun setFragranceInfoState(newCarDiffuserFragranceInfoScreenState: FragranceInfoScreenState?) {
        fragranceInfoState.value = newCarDiffuserFragranceInfoScreenState
    }

    /**
     * Lets the UI set any onboarding state directly, bypassing the scan and error transitions
     * above.
     */
    fun setDiffuserState(newDiffuserState: DiffuserOnboardingState) {
        diffuserState.value = newDiffuserState
    }

    fun setExitDialogVisible(isShowExitOnBoardingDialogValue: Boolean) {
        showExitDialogState.value = isShowExitOnBoardingDialogValue
    }
}
