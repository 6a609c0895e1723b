package unnamed

import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.rx.RetryWithDelayObservable
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.SecretKey

/**
 * Configures a device over Bluetooth LE.
 *
 * The entry point to this controller is [configureDevice].
 */
abstract class BleDeviceConfigController(
    bleManager: BleManager,
    deviceOnboardingRepository: DeviceSetupApi
) : BaseDeviceConfigController(bleManager, deviceOnboardingRepository), Loggable {

    /**
     * Domain name to be specified in the log messages.
     */
    override val domain: Domain = Domain.HOMEONBOARDING

    /**
     * Tag name of the class to be specified in the log messages.
     */
    private val tag = "BleDeviceConfigController"

    /**
     * Steps are compared by order (<, <=, >), so the order of ConfigStep values decides which
     * commands a resumed run skips.
     */
    override var configState: ConfigStep = ConfigStep.INITIAL

    /**
     * True if the all the messages exchanged between the device and the phone should be encrypted.
     */
    var encryptionEnabled: Boolean = !isSamsungFlaggedModel
        /**
         * Changed only through setUidRequested, which applyOnboardingConfig and resetConfigState
         * also call.
         */
        private set

    /**
     * True if the provisioning data should be sent to the device.
     */
    var provisioningEnabled: Boolean = !isSamsungFlaggedModel
        private set

    /**
     * Set only by fetchProvisionData and read with !! when provisioning is sent, so that stream
     * must finish first or the !! throws.
     */
    private var provisionDeviceId: String? = null
    private var provisionUserId: String? = null
    private var provisionSecret: String? = null
    private var provisionPassword: String? = null

    open var ssid: String? = null

    override fun setUidRequested(enabled: Boolean) {
        encryptionEnabled = enabled
    }

    override fun setWifiRequested(enabled: Boolean) {
        provisioningEnabled = enabled
    }

    fun sendConfigCommands(bleDevice: BleDevice,
                           bleNotifications: usb<Any>,
                           deviceUid: String,
                           wifiAccessPoint: WifiAccessPoint,
                           encryptionKey: SecretKey?,
                           provisioned: Boolean,
                           configRequired: Boolean,
                           writeCharUuid: UUID
    ): usb<ConfigStep> {
        a0h.a.i(this, "Current device configuration step: $configState")

        // Build a stream of commands to be sent to the device in the correct
        // order with the configuration data.
        var observable: usb<ConfigStep> = usb.U()

        // Resuming: below RECONNECTING the full sequence is rebuilt; at RECONNECTING only the AP
        // connection and Wifi status follow; later steps only request the Wifi status.
        if (configState < ConfigStep.RECONNECTING) {
            // Send the security configuration request (unsecure or secure).
            if (configRequired) {
                observable = observable.t(BleConfigCommands.setSecurityMode(
                    bleDevice, bleNotifications, encryptionEnabled, writeCharUuid))
            }

            // configureDevice passes its userId here. takeIf yields null when encryption is off,
            // and the key is also null when the connection gave no key bytes.
            observable = observable.t(BleConfigCommands.setDeviceUid(bleDevice, bleNotifications,
                deviceUid, encryptionKey.takeIf { encryptionEnabled }, writeCharUuid))

            if (configRequired && !provisioned && provisioningEnabled) {
                // Sent only once, for a device needing config that is not yet provisioned and has
                // provisioning enabled.
                observable = observable.t(BleConfigCommands.sendProvisionDeviceId(
                    bleDevice, bleNotifications, provisionDeviceId!!,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid
                ))

                // provisionUserId carries the CA certificate PEM, as stored by fetchProvisionData.
                observable = observable.t(BleConfigCommands.sendRootCa(
                    bleDevice, bleNotifications, provisionUserId!!,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid))

                // provisionSecret carries the certificate PEM.
                observable = observable.t(BleConfigCommands.sendCert(
                    bleDevice, bleNotifications, provisionSecret!!,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid))

                // provisionPassword carries the private key.
                observable = observable.t(BleConfigCommands.sendPrivateKey(
                    bleDevice, bleNotifications, provisionPassword!!,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid))
            }

            // Send the ssid and, if the access point has one, the password.
            observable = observable.t(
                BleConfigCommands.setWifiSsid(bleDevice, bleNotifications, wifiAccessPoint.ssid,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid)
            )
            // The !! relies on hasPassword implying a non-null password.
            if (wifiAccessPoint.hasPassword) {
                observable = observable.t(
                    BleConfigCommands.setWifiPassword(bleDevice, bleNotifications, wifiAccessPoint.password!!,
                        encryptionKey.takeIf { encryptionEnabled }, writeCharUuid)
                )
            }

            // Send the environment configuration request.
            observable = observable.t(
                BleConfigCommands.switchEnvironment(bleDevice, bleNotifications,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid))
        }

        // Connect to the AP with the credentials.
        if (configState <= ConfigStep.RECONNECTING) {
            // Disconnect is listed before connect.
            val isConnectedStream = usb.p(
                BleConfigCommands.disconnectFromAp(bleDevice, bleNotifications,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid),
                BleConfigCommands.connectToAp(bleDevice, bleNotifications,
                    encryptionKey.takeIf { encryptionEnabled }, writeCharUuid)
            ).O0(1L)

            observable = observable.t(isConnectedStream.a0 { configStep: ConfigStep ->
                // While reconnecting, keep reporting the RECONNECTING step.
                if (configState == ConfigStep.RECONNECTING) {
                    usb.t0(ConfigStep.RECONNECTING)
                } else {
                    usb.t0(configStep)
                }
            })
        }

        // Request the Wifi status. Attempt 3 times if the connection was not successful. Give the device 5
        // seconds to answer each time.
        return observable.t(
            BleConfigCommands.requestWifiStatus(bleDevice, bleNotifications,
                encryptionKey.takeIf { encryptionEnabled }, writeCharUuid).C(5000L, TimeUnit.MILLISECONDS)
                .L0(RetryWithDelayObservable(3, 0L) {
                    // Only a wrapped ConnectionNotSuccessfulException is retried; any other error
                    // ends this stream at once.
                    it is BleDeviceConfigException && it.exception is ConnectionNotSuccessfulException
                }))
    }

    /**
     * Start the configuration stream for a Bluetooth LE device and process it.
     *
     * @param deviceBleMacAddress the device address.
     * @param deviceMacAddress the device MAC address.
     * @param userId the user id sent to the device.
     * @param fwVersion the firmware version of the device.
     * @param wifiAccessPoint the WiFi Access Point to send to the device.
     * @return a stream that provides the configuration steps during the process.
     */
    fun configureDevice(deviceBleMacAddress: String,
                        deviceMacAddress: String,
                        userId: String,
                        fwVersion: DiffuserVersion,
                        wifiAccessPoint: WifiAccessPoint,
                        provisioned: Boolean,
                        configRequired: Boolean): usb<ConfigStep> {
        // configState is read when an error occurs, not when the stream is built, so each wrapped
        // error carries the step reached at failure.
        return bleManager.connect(
            deviceBleMacAddress,
            { bleConnectionData: BleConnectionData, bleNotifications: usb<Any> ->
                // Generate a key used for encrypting the outgoing and incoming messages.
                val encryptionKey = bleConnectionData.bytes?.let { bytes ->
                    bleManager.generateEncryptionKey(deviceMacAddress, fwVersion, bytes)
                }
                sendConfigCommands(
                    bleConnectionData.device,
                    bleNotifications,
                    userId,
                    wifiAccessPoint,
                    encryptionKey,
                    provisioned,
                    configRequired,
                    bleConnectionData.uuid
                )
            },
            {
                // Connection failures are wrapped with the current step like any other error.
                usb.V<ConfigStep>(BleDeviceConfigException(configState, it))
            })
            .X0(eqe.c())
            .A0(eqe.c())
            .h1(22000L, TimeUnit.MILLISECONDS)
            .C0 {
                // Foreign errors are wrapped with the current step; already wrapped ones pass
                // unchanged, so retry conditions always see a BleDeviceConfigException without
                // nesting.
                if (it !is BleDeviceConfigException) {
                    usb.V<ConfigStep>(BleDeviceConfigException(configState, it))
                } else {
                    usb.V<ConfigStep>(it)
                }
            }
            .f1 { it == ConfigStep.GET_WIFI_STATUS }
            .L0(RetryWithDelayObservable(3, 0L, immediateRetryCondition()))
            .L0(RetryWithDelayObservable(5, 4000L, delayedRetryCondition()))
            .C0 {
                // After the AP connection step, a lost connection switches to requesting the Wifi status.
                if (configState > ConfigStep.CONNECT_TO_AP && isConnectionLost(it)) {
                    // This recovery runs after the immediate and delayed retries give up and
                    // before the repeated and final ones, so those two never see a lost connection
                    // past CONNECT_TO_AP.
                    usb.t0(ConfigStep.GET_WIFI_STATUS)
                } else {
                    usb.V<ConfigStep>(it)
                }
            }
            .L0(RetryWithDelayObservable(10, 1500L, repeatedRetryCondition()))
            .L0(RetryWithDelayObservable(5, 1500L, finalRetryCondition()))
            // Disconnect explicitly from the device once the stream completes.
            .J { bleManager.disconnect() }
    }

    /**
     * Stores the four provisioning values used by sendConfigCommands and emits GET_PROVISION_DATA
     * once they are set.
     */
    fun fetchProvisionData(deviceMacAddress: String): usb<ConfigStep> {
        val provisionDataStream = nce.c {
            deviceOnboardingRepository.getDeviceSettings(deviceMacAddress)
        }.g(RxSchedulers.applySingleIoSchedulers())
            .s {
                // Fields map as certId to device id, caCertPem to root CA, certPem to cert and
                // privateKey to private key.
                provisionDeviceId = it.certId
                provisionUserId = it.caCertPem
                provisionSecret = it.certPem
                provisionPassword = it.privateKey
                usb.t0(ConfigStep.GET_PROVISION_DATA)
            }
            .C0 {
                // Fetch failures and the timeout below both carry GET_PROVISION_DATA, so callers
                // handle them alike.
                usb.V<ConfigStep>(BleDeviceConfigException(ConfigStep.GET_PROVISION_DATA, it))
            }
        // Fail with a timeout on the last interval tick unless the provision data arrived first.
        return usb.r0(0L, 50L, 0L, 1200L, TimeUnit.MILLISECONDS)
            .X0(eqe.c())
            .A0(eqe.c())
            .O0(49L).a0 {
                usb.V<ConfigStep>(BleDeviceConfigException(ConfigStep.GET_PROVISION_DATA, TimeoutException()))
            }
            .y0(provisionDataStream)
            .f1 { it == ConfigStep.GET_PROVISION_DATA }
    }

    /**
     * A null state restarts from INITIAL; both flags return to their model defaults.
     */
    fun resetConfigState(state: ConfigStep?) {
        configState = state ?: ConfigStep.INITIAL
        setUidRequested(!isSamsungFlaggedModel)
        setWifiRequested(!isSamsungFlaggedModel)
        provisionUserId = null
        provisionSecret = null
        provisionPassword = null
    }

    fun applyOnboardingConfig(fwVersion: DiffuserVersion?, deviceType: DiffuserModel) {
        // With no firmware version, or for the flagged model, the current flags are kept.
        if (fwVersion != null && !isSamsungFlaggedModel) {
            val onboardingConfig = when (deviceType) {
                DiffuserModel.PURA_MINI -> FeatureFlags.Remote.onboardingConfigMini
                // Every model other than mini and plus uses the wall config.
                DiffuserModel.PURA_PLUS -> FeatureFlags.Remote.onboardingConfigPlus
                else -> FeatureFlags.Remote.onboardingConfigWall
            }.getOnboardingConfigFor(fwVersion)
            setUidRequested(onboardingConfig.isEncryptionEnabled)
            setWifiRequested(onboardingConfig.isProvisioningEnabled)
        }
    }
}
