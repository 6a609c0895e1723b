/*
 * Runs the Bluetooth connection step of device onboarding as a state machine: the current
 * ConnectStep is published through step and copied into the stepper's stepState. Once initialize
 * supplies the device details, a connection check runs. When it passes, a BLE scan starts and
 * results are filtered to the expected device name; one match is connected automatically, while
 * several are listed in deviceItems for the user to pick. Reading the device details merges them
 * into deviceDetailsEntity and emits deviceSelected a second later. Failures become error steps,
 * which retry turns into one-shot UI events, or become errorMessage dialogs; each Rx subscription
 * is registered with taskManager so disposeAll can drop the current phase.
 */
package com.daldevio.homeonboarding.regularsetup.connectdevice

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.daldevio.baseui.utility.Event
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.BleScannedDiffuserAnalyticData
import com.daldevio.base.analytics.ConnectToPuraScreenEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DidNotFindDiffuser
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserConnected
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserReadyScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.DiffusersFound
import com.daldevio.base.analytics.RestartScanTapped
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotSupportedException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationServicesNotEnabledException
import com.daldevio.homeonboarding.regularsetup.stepper.StepStatefulView
import com.daldevio.homeonboarding.regularsetup.stepper.StepViewModel
import org.koin.core.component.get
import org.koin.core.component.inject

import java.util.ArrayList
import java.util.Comparator
import java.util.Date
import java.util.concurrent.TimeUnit

import timber.log.Timber
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import unnamed.DeviceDetails
import unnamed.DeviceItemViewModel
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.utility.DiffuserModel
import unnamed.LiveEvent
import unnamed.FlowTrackingViewModel
import com.daldevio.datasources.location.LocationManager
import androidx.databinding.ObservableArrayList
import unnamed.ScannedBleDevice
import com.google.android.gms.location.LocationSettingsRequest
import com.daldevio.base.R

/**
 * Dependencies come from Koin's inject and get rather than the constructor, so BleManager,
 * DeviceOnboardingController and LocationManager must be registered with Koin.
 */
class ConnectBleDeviceViewModel(
    application: Application
) : FlowTrackingViewModel(application), Loggable {

    /**
     * Resolved lazily by Koin on first use; supplies the checkConnection, scanDevices and
     * getDeviceDetails streams that drive each phase.
     */
    private val bleUseCases: DeviceOnboardingController by inject()

    /**
     * Only its connectionState snapshot is read, in checkConnectionState, to choose the first step
     * without subscribing to anything.
     */
    private val bleStatusChecker by inject<BleManager>()

    /**
     * Bound to the Looper of the thread that builds the ViewModel; it is used only for the
     * one-second delay before deviceSelected, and onCleared removes its pending posts.
     */
    private val handler = Handler()

    /**
     * Must be set by initialize before filterDevicesByName, deviceSelected or onDeviceConnected
     * run, otherwise reading it throws UninitializedPropertyAccessException; mergeDeviceDetails
     * updates this same instance in place.
     */
    lateinit var deviceDetailsEntity: DeviceDetails
        private set

    /**
     * Set only from the arguments in handleArguments; stays false when there are no arguments or
     * the flag is absent.
     */
    var previousScreenSkipped = false
        private set

    /**
     * Read when DiffuserConnected is logged, so a later change shows up there, but screenEvent
     * below keeps the value it had at construction.
     */
    var appFlow = AnalyticsAppFlow.ONBOARDING

    /**
     * Used as the source of the screen-viewed, diffusers-found, restart-scan and not-found
     * analytics events.
     */
    private var screenEvent: DefaultScreenViewedEvent =
        ConnectToPuraScreenEvent(appFlow, DiffuserSetupVersion.LEGACY)

    override val domain: Domain = Domain.REGULARSETUP
    override val fileName: String = "ConnectBleDeviceViewModel"

    /**
     * Starts at INIT and is written only by setStep, which updates stepState first so both agree
     * when observers are notified.
     */
    private val mutableStep = MutableLiveData<ConnectStep>(ConnectStep.INIT)
    val step: LiveData<ConnectStep> = mutableStep

    /**
     * Begins as step 1, RUNNING, with the checking label, which is the same thing
     * setStep(CHECKING_CONNECTION) writes; later steps overwrite its fields from stepLabels.
     */
    val stepState = StepViewModel(
        stepLabels[0].first,
        StepStatefulView.StepState.RUNNING,
        getString(stepLabels[0].second)
    )


    /**
     * Holds the candidates shown in SELECT_DEVICE; updateDevices replaces and re-sorts it as a
     * whole, and restartConnectionCheck empties it.
     */
    val deviceItems = ObservableArrayList<DeviceItemViewModel>()
    private val deviceComparator = Comparator<DeviceItemViewModel> { first, second -> compareDevices(first, second) }

    /**
     * Sent at the end of every updateDevices call, after sorting, so the UI can refresh from
     * deviceItems in its final order.
     */
    private val devicesChanged: LiveEvent<Unit> = LiveEvent()

    val devicesChangedLive: LiveData<Event<Unit>> = devicesChanged

    /**
     * Fired by retry in ERROR_BLUETOOTH_DISABLED so the UI can open the Bluetooth settings.
     */
    private val bluetoothSettingsEvent = LiveEvent<Unit>()

    val bluetoothSettings: LiveData<Event<Unit>> = bluetoothSettingsEvent

    /**
     * Carries the ResolvableApiException from checkLocationSettings so the UI can start the system
     * resolution for location settings.
     */
    private val locationResolutionEvent = LiveEvent<ResolvableApiException>()

    val locationResolution: LiveData<Event<ResolvableApiException>> = locationResolutionEvent

    /**
     * Sent by retry with BLUETOOTH or LOCATION, depending on which permission error step is
     * current.
     */
    private val permissionRequestEvent = LiveEvent<PermissionType>()

    val permissionRequest: LiveData<Event<PermissionType>> = permissionRequestEvent

    /**
     * Sent by retry for ERROR_BLUETOOTH_PERMISSION_DISABLED and
     * ERROR_LOCATION_PERMISSION_DISABLED.
     */
    private val settingsEvent = LiveEvent<Unit>()

    val settings: LiveData<Event<Unit>> = settingsEvent

    /**
     * Carries the merged details together with the MAC address they were read from;
     * onDeviceConnected emits it one second after the SUCCESSFUL step.
     */
    private val deviceSelectedEvent = LiveEvent<Pair<DeviceDetails, String>>()

    val deviceSelected: LiveData<Event<Pair<DeviceDetails, String>>> = deviceSelectedEvent

    /**
     * Carries a string resource id for errors that have no step of their own, such as unsupported
     * Bluetooth or scan failures; the current step is left unchanged when it is sent.
     */
    private val errorMessageEvent = LiveEvent<Int>()

    val errorMessage: LiveData<Event<Int>> = errorMessageEvent

    /**
     * Keeps only devices whose name matches the one derived from the known MAC address and wraps
     * each survivor in a DeviceItemViewModel; it needs deviceDetailsEntity to be set already.
     */
    fun filterDevicesByName(scannedBleDevices: List<ScannedBleDevice>): List<DeviceItemViewModel> {
        return scannedBleDevices.filter {
            val macAddress = deviceDetailsEntity.deviceMacAddress
            if (macAddress != null) {
                // For an address ending in E5F6 the filter is Pura-E5F6, so a scanned name
                // pura-e5f6 matches because case is ignored; a null address keeps every device.
                val filter = String.format("Pura-%s", macAddress.takeLast(4))
                filter.equals(it.name, ignoreCase = true)
            } else true
        }.map { DeviceItemViewModel(it) }
    }

    /**
     * Asks for balanced-power updates every hour (3600000 ms) and at most once a minute (60000
     * ms); setAlwaysShow and setNeedBle are also set, so Bluetooth scanning is part of the
     * settings check.
     */
    fun buildLocationSettingsRequest(): LocationSettingsRequest {
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 3600000).apply {
            setMinUpdateIntervalMillis(60000)
        }.build()
        return LocationSettingsRequest.Builder().apply {
            addLocationRequest(locationRequest)
            setAlwaysShow(true)
            setNeedBle(true)
        }.build()
    }

    /**
     * Chooses the first step. After a success it only switches to RESTART_SCAN and starts nothing;
     * otherwise the BleManager snapshot leads either to a connection check (READY) or to an error
     * step.
     */
    fun checkConnectionState() {
        if (mutableStep.value == ConnectStep.SUCCESSFUL) {
            setStep(ConnectStep.RESTART_SCAN)
        } else when (bleStatusChecker.connectionState) {
            BleState.READY -> {
                setStep(ConnectStep.CHECKING_CONNECTION)
                startConnectionCheck()
            }

            BleState.BLUETOOTH_NOT_ENABLED -> setStep(ConnectStep.ERROR_BLUETOOTH_DISABLED)
            // Unsupported Bluetooth gets no step of its own: the step stays as it was and only the
            // error dialog is sent.
            BleState.BLUETOOTH_NOT_AVAILABLE -> {
                trackError("A200", null)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_bluetooth_not_supported)
            }

            BleState.BLUETOOTH_PERMISSION_NOT_GRANTED -> setStep(ConnectStep.ERROR_BLUETOOTH_PERMISSION)
            BleState.LOCATION_PERMISSION_NOT_GRANTED -> setStep(ConnectStep.ERROR_LOCATION_PERMISSION)
            BleState.LOCATION_SERVICES_NOT_ENABLED -> setStep(ConnectStep.ERROR_LOCATION_SERVICES)
        }
    }

    /**
     * An explicit initialStep is applied as given and starts no check; passing null lets
     * checkConnectionState pick the step and, if Bluetooth is ready, start the check.
     */
    fun initialize(deviceDetailsEntity: DeviceDetails, initialStep: ConnectStep?) {
        this.deviceDetailsEntity = deviceDetailsEntity

        if (initialStep != null) {
            setStep(initialStep)
        } else {
            checkConnectionState()
        }
    }

    fun trackScreenViewed() {
        logScreenEvent(screenEvent)
    }

    /**
     * Each name from the filtered lists is logged with true for onboarded devices and false for
     * the others, onboarded ones first; for example, one onboarded match and two new matches give
     * three entries.
     */
    fun trackDiffusersFound(
        onboardedDiffusers: List<ScannedBleDevice>, notOnboardedDiffusers: List<ScannedBleDevice>,
        diffuserModel: DiffuserModel,
    ) {
        val filteredOnboardedDiffusers = filterDevicesByName(onboardedDiffusers)
        val filteredNotOnboardedDiffusers = filterDevicesByName(notOnboardedDiffusers)
        val collection: MutableList<BleScannedDiffuserAnalyticData> = ArrayList()
        for (deviceItemViewModel in filteredOnboardedDiffusers) {
            collection.add(BleScannedDiffuserAnalyticData(deviceItemViewModel.info.name, true))
        }
        for (deviceItemViewModel in filteredNotOnboardedDiffusers) {
            collection.add(BleScannedDiffuserAnalyticData(deviceItemViewModel.info.name, false))
        }

        val analyticsEvent = DiffusersFound(
            source = screenEvent,
            diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserModel),
            diffusers = collection,
        )

        logEvent(analyticsEvent)
    }

    /**
     * Copies only the MAC address, hardware and firmware versions and operating environment onto
     * originalEntity, nulls included, and returns that same object; other fields, such as the
     * model set in deviceSelected, are kept.
     */
    fun mergeDeviceDetails(originalEntity: DeviceDetails, newEntity: DeviceDetails): DeviceDetails {
        originalEntity.apply {
            deviceMacAddress = newEntity.deviceMacAddress
            hwVersion = newEntity.hwVersion
            fwVersion = newEntity.fwVersion
            operatingEnv = newEntity.operatingEnv
        }

        return originalEntity
    }

    override fun handleArguments(arguments: Bundle?) {
        if (arguments != null) {
            previousScreenSkipped =
                arguments.getBoolean("com.daldevio.android.extra.previous_screen_skipped", false)
        }
    }

    /**
     * The error steps are the ones retry turns into a UI action; SUCCESSFUL makes the next
     * checkConnectionState call go to RESTART_SCAN instead of checking again.
     */
    enum class ConnectStep {
        INIT, CHECKING_CONNECTION, SCANNING_DEVICES, SELECT_DEVICE, CONNECTING_TO_DEVICE, SUCCESSFUL, DEVICE_NOT_FOUND, ERROR_BLUETOOTH_DISABLED, ERROR_BLUETOOTH_PERMISSION, ERROR_BLUETOOTH_PERMISSION_DISABLED, ERROR_INTERNET_DISABLED, ERROR_LOCATION_SERVICES, ERROR_LOCATION_PERMISSION, ERROR_LOCATION_PERMISSION_DISABLED, CANNOT_CONNECT, RESTART_SCAN
    }

    /**
     * A null argument is not reported. On API 31 (S) or higher only the Bluetooth permission is
     * reported and the location values are dropped, and below it the reverse holds; for example,
     * setStep(ERROR_LOCATION_SERVICES) on API 33 reports only bluetooth_enabled and
     * network_enabled.
     */
    private fun reportConnectionStates(
        isBluetoothEnabled: Boolean? = null,
        isNetworkEnabled: Boolean? = null,
        isBluetoothPermissionGranted: Boolean? = null,
        isLocationPermissionGranted: Boolean? = null,
        areLocationServicesEnabled: Boolean? = null,
    ) {
        isBluetoothEnabled?.let { trackAttribute("bluetooth_enabled", it) }
        isBluetoothPermissionGranted?.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }?.let { trackAttribute("bluetooth_permission", it) }
        isNetworkEnabled?.let { trackAttribute("network_enabled", it) }
        isLocationPermissionGranted?.takeUnless { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }?.let { trackAttribute("location_permission", it) }
        areLocationServicesEnabled?.takeUnless { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S }?.let { trackAttribute("location_services_enabled", it) }
    }

    /**
     * Any step without its own action counts as a restart tap, including null, SELECT_DEVICE,
     * DEVICE_NOT_FOUND and CANNOT_CONNECT: the tap is tracked and the whole check runs again.
     */
    fun retry() {
        when (mutableStep.value) {
            ConnectStep.ERROR_BLUETOOTH_DISABLED -> bluetoothSettingsEvent.send(Unit)
            ConnectStep.ERROR_BLUETOOTH_PERMISSION -> permissionRequestEvent.send(PermissionType.BLUETOOTH)
            // Location services are checked again through Play services rather than by opening
            // settings directly; see checkLocationSettings.
            ConnectStep.ERROR_LOCATION_SERVICES -> checkLocationSettings()
            ConnectStep.ERROR_LOCATION_PERMISSION -> permissionRequestEvent.send(PermissionType.LOCATION)
            ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED, ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED -> settingsEvent.send(Unit)
            ConnectStep.ERROR_INTERNET_DISABLED -> restartConnectionCheck()
            else -> {
                trackAttribute("restart_scan", true)
                logEvent(
                    RestartScanTapped(
                        source = screenEvent
                    )
                )
                restartConnectionCheck()
            }
        }
    }

    /**
     * Called by retry and by a successful location-settings check; the list is cleared so
     * candidates from the previous scan are not shown while the new check runs.
     */
    fun restartConnectionCheck() {
        taskManager.disposeAll()
        deviceItems.clear()
        setStep(ConnectStep.CHECKING_CONNECTION)
        startConnectionCheck()
    }

    /**
     * Scans for PURA_3 devices only. InProgress, Value and Fail events go to handleScanEvent,
     * while an error that ends the stream is only logged by onScanCriticalError; the subscription
     * is registered so that the next disposeAll includes it.
     */
    fun startBleScan() {
        val scanObservable = bleUseCases.scanDevices(
            ScanBleDevicesUseCase.ScanRequest(DiffuserModel.PURA_3)
        )
        val scanSubs = scanObservable.subscribe(
            { handleScanEvent(it) }, { onScanCriticalError(it) })
        taskManager.registerDisposable(scanSubs)
    }

    /**
     * Because mergeDeviceDetails returns deviceDetailsEntity itself, deviceDetails and
     * deviceDetailsEntity are the same object, so the hw and fw values read below are the freshly
     * merged ones.
     */
    fun onDeviceConnected(event: Value<GetBleDeviceDetailsUseCase.GetBleDeviceDetailsResponseValues>, macAddress: String) {
        val response = event.responseValues
        val deviceDetails = mergeDeviceDetails(deviceDetailsEntity, response.deviceDetails)

        setStep(ConnectStep.SUCCESSFUL)
        Timber.d(this, "Onboarding BLE device: $deviceDetails")

        trackAttribute("device_connected_over_ble", true)

        logEvent(
            DiffuserConnected(
                source = DiffuserReadyScreenEvent(
                    flow = appFlow, diffuserSetupVersion = DiffuserSetupVersion.LEGACY
                ),
                diffuser = DiffuserData(
                    id = deviceDetails.deviceMacAddress.orEmpty(),
                    diffuserType = DiffuserAnalyticsType.PURA_3,
                    hw = deviceDetailsEntity.hwVersion?.toString(),
                    fw = deviceDetailsEntity.fwVersion?.toString(),
                    diffuserName = deviceDetails.displayName.orEmpty(),
                )
            )
        )

        // The one-second delay leaves the SUCCESSFUL step on screen before the selection event
        // fires; onCleared removes the pending post if the ViewModel is cleared first.
        handler.postDelayed({
            emitDeviceSelected(deviceDetails, macAddress)
        }, 1000L)
    }

    private fun emitDeviceSelected(deviceDetails: DeviceDetails, macAddress: String) {
        deviceSelectedEvent.send(deviceDetails to macAddress)
    }

    override fun onCleared() {
        // A null token removes every pending callback and message, so a delayed deviceSelected is
        // not sent after clearing.
        handler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    /**
     * Sorts the failure into unable-to-connect, disconnected or any other case for error tracking,
     * with errorInfo built as the class simple name, a dash and the message; it then sets
     * CANNOT_CONNECT and disposes all registered work.
     */
    fun onDeviceDetailsFailed(fail: Fail<*>) {
        val throwable = fail.throwable
        val errorInfo = "${throwable.javaClass.simpleName} - ${throwable.message}"

        Timber.e(this, "Get BLE device details error", throwable)
        when (throwable) {
            is BleUnableToConnectException -> trackError("A208", errorInfo)
            is BleDisconnectedException -> trackError("A209", errorInfo)
            else -> trackError("A207", errorInfo)
        }

        setStep(ConnectStep.CANNOT_CONNECT)
        taskManager.disposeAll()
    }

    fun onConnectingToDevice() {
        trackAttribute("get_device_details", true)
        setStep(ConnectStep.CONNECTING_TO_DEVICE)
    }

    /**
     * Logs the analytics event and disposes the registered work before showing DEVICE_NOT_FOUND;
     * retry from that step restarts the whole check.
     */
    fun onDeviceNotFound() {
        logEvent(
            DidNotFindDiffuser(
                source = screenEvent, setupVersion = DiffuserSetupVersion.LEGACY
            )
        )

        taskManager.disposeAll()
        setStep(ConnectStep.DEVICE_NOT_FOUND)
    }

    /**
     * The list is filled first, so it is ready by the time observers see SELECT_DEVICE.
     */
    fun onMultipleDevicesFound(devices: List<DeviceItemViewModel>) {
        updateDevices(devices)
        setStep(ConnectStep.SELECT_DEVICE)
    }

    /**
     * Shared by connection-check and scan failures. The first five exception types become error
     * steps that retry can act on, unsupported Bluetooth and unknown errors only send
     * errorMessage, and BleScanException is handled by reason in handleScanException.
     */
    fun handleError(exception: Throwable) {
        when (exception) {
            is BluetoothNotEnabledException -> setStep(ConnectStep.ERROR_BLUETOOTH_DISABLED)
            is NoInternetConnectionException -> setStep(ConnectStep.ERROR_INTERNET_DISABLED)
            is BluetoothPermissionNotGrantedException -> setStep(ConnectStep.ERROR_BLUETOOTH_PERMISSION)
            is LocationPermissionNotGrantedException -> setStep(ConnectStep.ERROR_LOCATION_PERMISSION)
            is LocationServicesNotEnabledException -> setStep(ConnectStep.ERROR_LOCATION_SERVICES)
            is BluetoothNotSupportedException -> {
                Timber.w(this, "Detected connection check error", exception)
                val errorInfo = exception.message
                trackError("A200", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_bluetooth_not_supported)
            }

            is BleScanException -> handleScanException(exception)
            else -> {
                Timber.w(this, "Connection check unknown error", exception)
                val errorInfo = "${exception.javaClass.simpleName} - ${exception.message}"
                trackError("A207", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_cannot_check_connection)
            }
        }
    }

    /**
     * While the step is not SELECT_DEVICE, the count decides the outcome: 0 ends in
     * DEVICE_NOT_FOUND, 1 connects at once, and 2 or more show the list. Once in SELECT_DEVICE,
     * further results only refresh the list; a result holding Pura-E5F6 alone goes straight to
     * deviceSelected.
     */
    fun onDevicesScanned(scannedBleDevices: List<ScannedBleDevice>) {
        val filteredDevices = filterDevicesByName(scannedBleDevices)
        // The names are joined with ", "; when nothing matched, the value is an empty string.
        trackAttribute("devices_found", filteredDevices.map { getDeviceName(it) }.joinToString())

        if (mutableStep.value != ConnectStep.SELECT_DEVICE) {
            Timber.d(this, "Scanned BLE devices: $filteredDevices")

            when (filteredDevices.size) {
                0 -> onDeviceNotFound()
                1 -> onSingleDeviceFound(filteredDevices.first())
                else -> onMultipleDevicesFound(filteredDevices)
            }
        } else updateDevices(filteredDevices)
    }

    private fun getDeviceName(device: DeviceItemViewModel) = device.info.name

    fun onSingleDeviceFound(device: DeviceItemViewModel) {
        deviceSelected(device)
    }

    /**
     * Must run on the main thread because it assigns LiveData.value. Error steps only report
     * connection attributes and leave stepState alone, INIT and SELECT_DEVICE change nothing, and
     * the other steps copy a label from stepLabels. The step number is written only for checking,
     * scanning and connecting, so outcome labels keep the number of the last running phase.
     */
    fun setStep(nextStep: ConnectStep) {

        when (nextStep) {
            // Only bluetooth_enabled is reported here; the other arguments default to null and are
            // skipped.
            ConnectStep.ERROR_BLUETOOTH_DISABLED -> reportConnectionStates(false)
            ConnectStep.ERROR_BLUETOOTH_PERMISSION, ConnectStep.ERROR_BLUETOOTH_PERMISSION_DISABLED -> reportConnectionStates(
                true, true, false
            )

            ConnectStep.ERROR_LOCATION_SERVICES -> reportConnectionStates(true, true, null, true, false)
            ConnectStep.ERROR_LOCATION_PERMISSION, ConnectStep.ERROR_LOCATION_PERMISSION_DISABLED -> reportConnectionStates(
                true, true, null, false
            )

            ConnectStep.ERROR_INTERNET_DISABLED -> reportConnectionStates(true, false)


            ConnectStep.INIT -> {
            }

            ConnectStep.CHECKING_CONNECTION -> {
                val labels = stepLabels[0]
                stepState.stepState = StepStatefulView.StepState.RUNNING
                stepState.stepNumber = labels.first
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }


            // stepState.stepState is not touched, so it keeps its earlier value, which is RUNNING
            // after CHECKING_CONNECTION or from the initial state.
            ConnectStep.SCANNING_DEVICES -> {
                val labels = stepLabels[1]
                stepState.stepNumber = labels.first
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }


            ConnectStep.SELECT_DEVICE -> {
            }

            ConnectStep.CONNECTING_TO_DEVICE -> {
                val labels = stepLabels[2]
                stepState.stepNumber = labels.first
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }


            // Shown as SUCCESS with the connected label; the number stays at the one written for
            // the connecting phase.
            ConnectStep.SUCCESSFUL -> {
                val labels = stepLabels[3]
                stepState.stepState = StepStatefulView.StepState.SUCCESS
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }


            ConnectStep.DEVICE_NOT_FOUND -> {
                val labels = stepLabels[4]
                stepState.stepState = StepStatefulView.StepState.FAIL
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }


            ConnectStep.CANNOT_CONNECT -> {
                val labels = stepLabels[5]
                stepState.stepState = StepStatefulView.StepState.FAIL
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }


            // Reached from checkConnectionState after a success and shown as SUCCESS with the
            // restart-scan label.
            ConnectStep.RESTART_SCAN -> {
                val labels = stepLabels[6]
                stepState.stepState = StepStatefulView.StepState.SUCCESS
                val resourceId = labels.second
                stepState.stepDesc = getString(resourceId)
            }
        }

        // Assigned last, so observers of step read a stepState that is already updated.
        mutableStep.value = nextStep
    }

    /**
     * Sets state to "empty" or to the CONTENT key, then sorts by descending rssi through
     * deviceComparator.
     */
    fun updateDevices(scannedBleDevices: List<DeviceItemViewModel>) {
        deviceItems.clear()
        deviceItems.addAll(scannedBleDevices)

        if (deviceItems.isEmpty())
            state.set("empty")
        else
            state.set(SimpleStatefulLayout.State.CONTENT.key)

        deviceItems.sortWith(deviceComparator)
        devicesChanged.send(Unit)
    }

    /**
     * Skipped while a CHECK_CONNECTION call is running, so repeated calls from
     * checkConnectionState, retry or restarts do not start a second check.
     */
    fun startConnectionCheck() {
        if (!taskManager.isRunning(CallTypes.CHECK_CONNECTION)) {

            // debounce(1000 ms) passes an event on only after a full second with no newer one, so
            // quick state changes collapse into the last, and a lone event arrives one second
            // late.
            val usb = bleUseCases.checkConnection().let {
                taskManager.setupObservable(it, CallTypes.CHECK_CONNECTION)
            }.debounce(1000, TimeUnit.MILLISECONDS)

            val usbDisposable = usb.subscribe(
                { handleConnectionEvent(it) }, { handleConnectionError(it) })

            taskManager.registerDisposable(usbDisposable)
        }
    }

    /**
     * InProgress is ignored. Value means every precondition held, so all five states are reported
     * as true (filtered by API level) and the scan starts; Fail goes through handleError.
     */
    private fun handleConnectionEvent(event: UseCaseEvent<*>) {
        when (event) {
            is InProgress -> {}
            is Value -> {
                reportConnectionStates(
                    isBluetoothEnabled = true,
                    isNetworkEnabled = true,
                    isLocationPermissionGranted = true,
                    isBluetoothPermissionGranted = true,
                    areLocationServicesEnabled = true
                )

                setStep(ConnectStep.SCANNING_DEVICES)
                startBleScan()
            }
            is Fail -> {
                val throwable = event.throwable
                Timber.w(this, "Check connection error", throwable)
                handleError(throwable)
            }
        }
    }

    /**
     * An error that ends the check stream is handled the same way as a Fail event.
     */
    private fun handleConnectionError(exception: Throwable) {
        Timber.e(this, "Check connection critical error", exception)
        handleError(exception)
    }

    private fun onScanCriticalError(exception: Throwable) {
        Timber.e(this, "Scan BLE devices critical error", exception)
    }

    /**
     * Launched through taskManager. If checkLocationSettings returns normally, the settings count
     * as satisfied and the check restarts. An ApiException is handled by status code:
     * RESOLUTION_REQUIRED goes to the UI, SETTINGS_CHANGE_UNAVAILABLE becomes a dialog, and any
     * other code leads to no action.
     */
    fun checkLocationSettings() {
        taskManager.launch {
            try {
                val geofenceClient = get<LocationManager>()
                geofenceClient.checkLocationSettings(buildLocationSettingsRequest())
                restartConnectionCheck()
            } catch (exception: Exception) {
                when (exception) {
                    is ApiException -> when (exception.statusCode) {
                        CommonStatusCodes.SUCCESS -> {
                            restartConnectionCheck()
                        }

                        CommonStatusCodes.RESOLUTION_REQUIRED -> {
                            val result = exception as ResolvableApiException
                            locationResolutionEvent.send(result)
                        }

                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            showDialog(
                                com.daldevio.base.R.string.dialog_location_services_not_enabled_title,
                                com.daldevio.base.R.string.dialog_location_services_not_enabled_unavailable
                            )
                        }
                    }

                    else -> Timber.e(this@ConnectBleDeviceViewModel, "Check location settings error", exception)

                }
            }
        }
    }

    /**
     * Drops the scan and check subscriptions registered earlier, then reads details for the chosen
     * MAC address: InProgress leads to CONNECTING_TO_DEVICE, Value to SUCCESSFUL and Fail to
     * CANNOT_CONNECT.
     */
    fun deviceSelected(itemViewModel: DeviceItemViewModel) {
        taskManager.disposeAll()
        trackAttribute("selected_device", itemViewModel.info.name)
        // Set before the read; mergeDeviceDetails does not copy model, so this value survives into
        // the emitted details.
        deviceDetailsEntity.model = itemViewModel.info.diffuserModel.modelCode

        val macAddress = itemViewModel.info.macAddress
        val usb = bleUseCases.getDeviceDetails(macAddress)
        val usbDisposable = usb.subscribe(
            { handleDeviceDetailsEvent(macAddress, it) }, { handleDeviceDetailsError(it) })

        taskManager.registerDisposable(usbDisposable)
    }

    private fun handleDeviceDetailsEvent(macAddress: String, event: UseCaseEvent<GetBleDeviceDetailsUseCase.GetBleDeviceDetailsResponseValues>) {
        when (event) {
            is InProgress -> onConnectingToDevice()
            is Value -> onDeviceConnected(event, macAddress)
            is Fail -> onDeviceDetailsFailed(event)
        }
    }

    private fun handleDeviceDetailsError(exception: Throwable) {
        Timber.e(this, "Get BLE device details critical error", exception)
    }

    /**
     * Both lists feed the analytics event, but only devices that are not yet onboarded go on to
     * selection, so an onboarded diffuser is never offered.
     */
    private fun handleScanEvent(event: UseCaseEvent<ScanBleDevicesUseCase.ScanResponse>) {
        when (event) {
            is InProgress -> {}
            is Value -> {
                val response = event.responseValues

                trackDiffusersFound(
                    onboardedDiffusers = response.scannedOnboardedBleDevices,
                    notOnboardedDiffusers = response.scannedNotOnboardedBleDevices,
                    diffuserModel = DiffuserModel.PURA_3,
                )

                onDevicesScanned(response.scannedNotOnboardedBleDevices)
            }
            is Fail -> handleError(event.throwable)
        }
    }

    /**
     * Reasons 1, 3 and 4 become error steps that retry can act on. Reasons 2 and 5 to 9, and any
     * unlisted reason, log, track a code and send a message without changing the step; the
     * throttling case below also ends in CANNOT_CONNECT.
     */
    fun handleScanException(exception: BleScanException) {
        when (exception.reason) {
            1 -> setStep(ConnectStep.ERROR_BLUETOOTH_DISABLED)
            2 -> {
                Timber.w(this, "Detected BLE device scan error", exception)
                val errorInfo = exception.message
                trackError("A200", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_bluetooth_not_supported)
            }

            3 -> setStep(ConnectStep.ERROR_LOCATION_PERMISSION)
            4 -> setStep(ConnectStep.ERROR_LOCATION_SERVICES)
            5 -> {
                Timber.e(this, "Scan with the same filters is already started", exception)
                val errorInfo = exception.message
                trackError("A201", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_scan_already_started)
            }
            6 -> {
                Timber.e(this, "Failed to register application for bluetooth scan", exception)
                val errorInfo = exception.message
                trackError("A202", errorInfo)
                errorMessageEvent.send(
                    R.string.dialog_connect_pura_ble_scan_registration_failed
                )
            }

            7 -> {
                Timber.e(this, "Scan failed due to internal error", exception)
                val errorInfo = exception.message
                trackError("A204", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_scan_internal_error)
            }

            8 -> {
                Timber.e(this, "Scan with specified parameters is not supported", exception)
                val errorInfo = exception.message
                trackError("A203", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_scan_unsupported)
            }

            9 -> {
                Timber.e(this, "Scan cannot start due to limited hardware resources", exception)
                val errorInfo = exception.message
                trackError("A205", errorInfo)
                errorMessageEvent.send(
                    R.string.dialog_connect_pura_ble_scan_limited_hardware_resources
                )
            }
            // scan throttling reported by the system, comes with a retry date
            Int.MAX_VALUE - 1 -> {
                val retryDateSuggestion: Date = exception.retryDateSuggestion!!
                // For a retry date 30500 ms ahead, secondsUntil gives 30, which fills both the
                // tracked text and the toast.
                val timeUntil = secondsUntil(retryDateSuggestion)
                Timber.e(this, "Android 7+ does not allow more scans. Try in $timeUntil seconds", exception)
                trackError("A206", "Try in $timeUntil seconds")

                val summary: String = resourceProvider.getString(
                    R.string.dialog_connect_pura_ble_scan_throttle, timeUntil
                )

                // A toast is shown here instead of errorMessage, and the step then becomes
                // CANNOT_CONNECT, so retry restarts the check.
                showToast(summary)

                setStep(ConnectStep.CANNOT_CONNECT)
            }
            else -> {
                Timber.e(this, "Unable to start scanning", exception)
                val errorInfo = exception.message
                trackError("A207", errorInfo)
                errorMessageEvent.send(R.string.dialog_connect_pura_ble_scan_unknown_error)
            }
        }
    }

    // strongest signal first
    private fun compareDevices(first: DeviceItemViewModel, second: DeviceItemViewModel): Int {
        // The arguments are swapped: with rssi -40 and -70, (-70).compareTo(-40) is negative, so
        // the -40 device sorts first.
        return (second.info.rssi).compareTo(first.info.rssi)
    }

    /**
     * Subtracts the current time and truncates toward zero, so 30500 ms gives 30; a date that has
     * already passed gives 0 or a negative value.
     */
    fun secondsUntil(retryDateSuggestion: Date): Long {
        return TimeUnit.MILLISECONDS.toSeconds(retryDateSuggestion.time - System.currentTimeMillis())
    }

    companion object {
        /**
         * Each pair holds the step number text and a label resource; setStep indexes them in order
         * as checking, scanning, connecting, connected, not found, cannot connect and restart
         * scan.
         */
        private val stepLabels = arrayOf(
            "1" to R.string.dialog_connect_pura_ble_checking,
            "2" to R.string.dialog_connect_pura_ble_searching,
            "3" to R.string.dialog_connect_pura_ble_connecting,
            "4" to R.string.dialog_connect_pura_ble_diffuser_connected,
            "5" to R.string.dialog_connect_pura_ble_diffuser_not_found,
            "6" to R.string.dialog_connect_pura_ble_cannot_connect,
            "7" to R.string.dialog_connect_pura_ble_restart_scan
        )

    }
}

/**
 * startConnectionCheck uses this key both to tag the check in setupObservable and to query
 * isRunning, so the two must match.
 */
private object CallTypes {
    const val CHECK_CONNECTION = "com.daldevio.android.call_type.check_connection"
}
