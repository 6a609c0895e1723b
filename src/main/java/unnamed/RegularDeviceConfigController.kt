package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Loggable
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.rx3.rxSingle

/**
 * Controls the configuration process for a regular BLE device.
 *
 * This class extends [BleDeviceConfigController] and implements [Loggable].
 * It builds the chain of configuration steps, leaving out steps that were
 * already completed according to the current configuration state, and takes
 * different paths based on firmware support and whether this is an
 * out-of-box registration.
 *
 * @property deviceSetupRepository Repository for device setup operations
 * @property deviceStateRepository Repository for device state management
 */
class RegularDeviceConfigController(
    bleManager: BleManager,
    deviceOnboardingRepository: DeviceSetupApi,
    private val deviceSetupRepository: DeviceSetupRepository,
    private val deviceStateRepository: DeviceStateRepository,
) : BleDeviceConfigController(bleManager, deviceOnboardingRepository), Loggable {
    override val fileName = "RegularDeviceConfigController"

    /**
     * Builds the device setup chain for configuring a regular device.
     *
     * This chain comprises different initialization steps in sequence:
     * - PRECLAIM_DEVICE: Claims the device (skipped for out-of-box registrations)
     * - INIT_SHADOW: Registers or sets up the device once its state is available
     *
     * The chain only includes steps that haven't been completed yet
     * based on the current configuration state.
     *
     * @param deviceDetailsEntity Details of the device being configured
     * @param ssid WiFi SSID to connect to
     * @param userId ID of the user registering the device
     * @param isOobRegistration Whether this is an out-of-box registration
     * @return Observable emitting config steps as they complete
     */
    fun buildDeviceSetupChain(
        deviceDetailsEntity: DeviceDetails,
        ssid: String,
        userId: String,
        isOobRegistration: Boolean,
    ): Observable<ConfigStep> {
        // Starting empty lets either step be appended on its own. If both are skipped, the chain
        // completes without emitting.
        var chain = Observable.empty<ConfigStep>()

        // Preclaim is left out for out-of-box registrations and when configState is already past
        // PRECLAIM_DEVICE. This relies on ConfigStep ordering matching the order of the steps.
        if (!isOobRegistration && configState <= ConfigStep.PRECLAIM_DEVICE) {
            val preclaimChain = buildPreclaimChain(
                deviceBleMacAddress = deviceDetailsEntity.macAddress!!,
                model = deviceDetailsEntity.model ?: DiffuserModel.PURA_3.modelCode,
            )
            chain = chain.concatWith(preclaimChain)
        }

        if (configState <= ConfigStep.INIT_SHADOW) {
            val shadowInitChain = buildShadowInitChain(
                deviceDetails = deviceDetailsEntity,
                wifiSSID = ssid,
                userId = userId,
                isOobRegistration = isOobRegistration,
            )
            chain = chain.concatWith(shadowInitChain)
        }

        return chain
    }

    // Claims the device through the onboarding repository and emits PRECLAIM_DEVICE,
    // failing with a timeout if this takes longer than about 49 * 1200 ms.
    fun buildPreclaimChain(
        deviceBleMacAddress: String,
        model: Int,
    ): Observable<ConfigStep> = Observable.intervalRange(0, 50, 0, 1200, TimeUnit.MILLISECONDS)
        .compose(RxSchedulers.applyObservableIoSchedulers())
        .skip(49)
        .flatMap {
            // The timer emits its 50th tick at 49 * 1200 = 58,800 ms. It only turns into an error
            // if PRECLAIM_DEVICE has not arrived by then, because takeUntil completes the merged
            // stream on that step and disposes the timer.
            Observable.error<ConfigStep>(
                BleDeviceConfigException(
                    ConfigStep.PRECLAIM_DEVICE,
                    TimeoutException(),
                ),
            )
        }
        .mergeWith(
            rxSingle {
                deviceOnboardingRepository.preclaimDevice(deviceBleMacAddress, model)
            }
                .compose(RxSchedulers.applySingleIoSchedulers())
                .flatMapObservable {
                    Observable.just(ConfigStep.PRECLAIM_DEVICE)
                }
                .onErrorResumeNext {
                    // Any preclaim failure is wrapped so the subscriber can tell which step
                    // failed.
                    Observable.error(BleDeviceConfigException(ConfigStep.PRECLAIM_DEVICE, it))
                },
        )
        .takeUntil { it == ConfigStep.PRECLAIM_DEVICE }

    /**
     * Builds the shadow initialization chain for device registration and setup.
     *
     * Waits for the device state to become available, then registers or sets up
     * the device and emits INIT_SHADOW. Fails with a timeout if this takes longer
     * than about 49 * 1200 ms.
     *
     * @param deviceDetails Details of the device being configured
     * @param wifiSSID WiFi SSID used by the device
     * @param userId ID of the user registering the device
     * @param isOobRegistration Whether this is an out-of-box registration
     * @return Observable emitting the shadow initialization step
     */
    fun buildShadowInitChain(
        deviceDetails: DeviceDetails,
        wifiSSID: String,
        userId: String,
        isOobRegistration: Boolean,
    ): Observable<ConfigStep> {
        // Only the first non-empty state is used. Later state updates therefore never trigger a
        // second setup or registration call.
        val shadowInitChain = deviceStateRepository.observeDeviceState(deviceDetails.macAddress!!)
            .filter { deviceState -> !deviceState.isEmpty() }
            .take(1)
            .flatMap {
                // A failure from observing the state or from either call reaches onErrorResumeNext
                // below and is tagged as INIT_SHADOW.
                rxSingle {
                    // Out-of-box devices are set up, all others are registered.
                    if (isOobRegistration) {
                        deviceSetupRepository.setupDevice(
                            deviceDetails.macAddress!!,
                            wifiSSID,
                        )
                    } else {
                        deviceOnboardingRepository.registerDevice(
                            deviceDetails.macAddress!!,
                            "UNKNOWN",
                            "UNKNOWN",
                            deviceDetails.fwVersion
                                ?: DiffuserVersion.UNSET_VERSION,
                            deviceDetails.hwVersion
                                ?: DiffuserVersion.UNSET_VERSION,
                            wifiSSID,
                            userId,
                        )
                    }
                }
                    .toObservable()
            }
            .compose(RxSchedulers.applyObservableIoSchedulers())
            .flatMap { Observable.just(ConfigStep.INIT_SHADOW) }
            .onErrorResumeNext {
                Observable.error(BleDeviceConfigException(ConfigStep.INIT_SHADOW, it))
            }

        // The timer starts on subscription, so the 58,800 ms limit also covers the wait for a
        // non-empty device state.
        return Observable.intervalRange(0, 50, 0, 1200, TimeUnit.MILLISECONDS)
            .compose(RxSchedulers.applyObservableIoSchedulers())
            .skip(49)
            .flatMap {
                Observable.error<ConfigStep>(
                    BleDeviceConfigException(ConfigStep.INIT_SHADOW, TimeoutException()),
                )
            }
            .mergeWith(shadowInitChain)
            .takeUntil { it == ConfigStep.INIT_SHADOW }
    }

    /**
     * Configures a regular device.
     *
     * This method orchestrates the entire process of configuring a device,
     * including optional provisioning data retrieval, device configuration,
     * and registration/setup operations.
     *
     * The configuration flow depends on:
     * - Firmware version support
     * - Whether this is an out-of-box registration
     * - Current configuration state
     *
     * @param deviceBleMacAddress BLE MAC address of the device
     * @param userId ID of the user registering the device
     * @param deviceDetailsEntity Details of the device being configured
     * @param wifiAccessPoint WiFi access point for the device to connect to
     * @param isOobRegistration Whether this is an out-of-box registration
     * @param step Starting step for configuration (allows resuming configuration)
     * @return Observable emitting config steps as they complete
     */
    @Suppress("LongMethod")
    fun configureRegularDevice(
        deviceBleMacAddress: String,
        userId: String,
        deviceDetailsEntity: DeviceDetails,
        wifiAccessPoint: WifiAccessPoint,
        isOobRegistration: Boolean,
        step: ConfigStep,
    ): Observable<ConfigStep> {
        // The configState checks below run while the chain is built, not when it is subscribed. So
        // the state must be reset first, and later changes made by doOnNext do not alter which
        // steps are included.
        resetConfigState(step)

        // The subscriber always receives INITIAL first, and doOnNext then moves configState past
        // it.
        var setupChain = Observable.just(ConfigStep.INITIAL)

        applyOnboardingConfig(
            deviceDetailsEntity.fwVersion,
            DiffuserModel.PURA_3,
        )

        val encryptionSupported = DeviceCrypto
            .isFirmwareSupported(
                deviceDetailsEntity.hwVersion,
                deviceDetailsEntity.fwVersion,
            )

        // This throws while the chain is built if the MAC address is null.
        val macAddress = deviceDetailsEntity.macAddress!!
        setSsid(macAddress)

        // Provisioning data is fetched only when the firmware supports encryption, provisioning is
        // enabled, the registration is not out-of-box, and this step has not been passed.
        if (encryptionSupported &&
            provisioningEnabled &&
            !isOobRegistration &&
            configState <= ConfigStep.GET_PROVISION_DATA
        ) {
            setupChain = setupChain.concatWith(fetchProvisionData(macAddress))
        }

        if (configState <= ConfigStep.GET_WIFI_STATUS) {
            // Unlike the encryption check, this step needs hwVersion to be non-null and throws
            // otherwise.
            setupChain = setupChain.concatWith(
                configureDevice(
                    deviceBleMacAddress = deviceBleMacAddress,
                    macAddress = macAddress,
                    userId = userId,
                    deviceHwVersion = deviceDetailsEntity.hwVersion!!,
                    wifiAccessPoint = wifiAccessPoint,
                    isOobRegistration = isOobRegistration,
                    encryptionSupported = encryptionSupported,
                ),
            )
        }

        // Always appended; buildDeviceSetupChain leaves out the steps that configState has already
        // passed.
        setupChain = setupChain.concatWith(
            buildDeviceSetupChain(
                deviceDetailsEntity,
                wifiAccessPoint.ssid,
                userId,
                isOobRegistration,
            ),
        )

        // Each emitted step sets configState to the step after it, computed by incrementRegular
        // with the same flags that shaped this chain.
        return setupChain
            .doOnNext { configStep ->
                setConfigState(
                    configStep.incrementRegular(
                        encryptionSupported,
                        isOobRegistration,
                        provisioningEnabled,
                    ),
                )
            }
    }
}
