/*
 * Builds the command streams used to provision a BleDevice. Each public method takes an encoded
 * command, or a list of encoded fragments, from CommandEncoder. It wraps that in a BlufiCommand
 * with a transformer for the notification stream and returns BlufiCommand.sendCommand(). The three
 * request methods use transformers that collect and parse fragments into device details, an AP
 * list or a Wi-Fi status. The config-step methods go through sendCommand or sendFragments, whose
 * transformers tag both results and failures with a ConfigStep. Every command shares the 5000 ms
 * timeout and the caller's notifications, optional SecretKey and write characteristic.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.SecretKey

object BlufiCommands : Loggable {

    /**
     * This is passed as timeoutDelayInMillis to every BlufiCommand built here, and
     * collectDeviceDetails also passes it to G with TimeUnit.MILLISECONDS.
     */
    private const val TIMEOUT_DELAY_IN_MILLIS = 5000L

    /**
     * fileName and domain implement Loggable, and this object is passed as the first argument to
     * each a0h.d call below.
     */
    override val fileName: String = "AcmeBlufiCommands"
    override val domain: Domain = Domain.BLUETOOTHAPI

    /**
     * Transformer for requestDeviceDetails. The f1 predicate reads the second byte of each
     * notification and holds once PacketFlag.FRAME_HAS_MORE_FRAGMENTS is not set there, so every
     * notification needs at least two bytes or bytes[1] throws ArrayIndexOutOfBoundsException. The
     * fragments gathered by p1 then go through G with the shared timeout before
     * ResponseParser.parseDeviceDetails runs.
     */
    private fun collectDeviceDetails(upstream: usb<ByteArray>) = upstream
        .O0(1L)
        .f1 { bytes -> // until the last fragment is found
            !PacketFlag.FRAME_HAS_MORE_FRAGMENTS.check(bytes[1])
        }
        .p1() // list of fragments
        .G(TIMEOUT_DELAY_IN_MILLIS, TimeUnit.MILLISECONDS)
        .s { bytes ->
            val details = ResponseParser.parseDeviceDetails(bytes)
            // A null parse result is turned into a NullPointerException for usb.V, so only the
            // non-null branch hands details to usb.t0.
            if (details != null) {
                usb.t0(details)
            } else {
                usb.V(NullPointerException("Device details are null"))
            }
        }

    /**
     * Transformer for requestWifiStatus. The C0 handler logs the failure and rewraps it as a
     * BleDeviceConfigException for GET_WIFI_STATUS, and a0 parses the response into a
     * ConnectionState that chooses the outcome.
     */
    private fun wifiStatusStream(upstream: usb<ByteArray>) = upstream
        .O0(1L)
        .c1(1L)
        .C0 { failure ->
            a0h.d(this, "GET_WIFI_STATUS failed")
            usb.V(BleDeviceConfigException(ConfigStep.GET_WIFI_STATUS, failure))
        }
        .a0 { bytes ->
            WifiStatusParser.parseConnectionState(bytes).let { state ->
                when (state) {
                    // Only CONNECTED reaches usb.t0, and the value it carries is the step itself.
                    // The other states go to usb.V with a cause the caller can tell apart:
                    // WrongWifiPasswordException or ConnectionNotSuccessfulException.
                    ConnectionState.CONNECTED -> {
                        a0h.d(this, "Connected")
                        usb.t0(ConfigStep.GET_WIFI_STATUS)
                    }
                    ConnectionState.WRONG_PASSWORD -> {
                        a0h.d(this, "Wrong password")
                        usb.V(
                            BleDeviceConfigException(
                                ConfigStep.GET_WIFI_STATUS,
                                WrongWifiPasswordException()
                            )
                        )
                    }
                    // UNKNOWN is handled exactly like NOT_CONNECTED. Because the when lists each
                    // state, a new ConnectionState value would need its own branch here.
                    ConnectionState.UNKNOWN, ConnectionState.NOT_CONNECTED -> {
                        a0h.d(this, "Not connected")
                        usb.V(
                            BleDeviceConfigException(
                                ConfigStep.GET_WIFI_STATUS,
                                ConnectionNotSuccessfulException()
                            )
                        )
                    }
                }
            }
        }

    /**
     * Transformer for requestApScan. It uses O0(2L) rather than O0(1L), and f1 stops on
     * CommandEncoder.isEndOfWifiAps. P0(1) and p1 run before ResponseParser.parseApScan. Unlike
     * collectDeviceDetails, this chain has no G step and no null check.
     */
    private fun collectApScan(upstream: usb<ByteArray>) = upstream
        .O0(2L)
        .f1(CommandEncoder::isEndOfWifiAps) // until the end of the AP list is found
        .P0(1)
        .p1() // list of fragments
        .s { bytes ->
            usb.t0(ResponseParser.parseApScan(bytes))
        }

    /**
     * The three request methods pass their own transformers instead of retryCommand, so their
     * streams carry parsed data or GET_WIFI_STATUS rather than only a ConfigStep.
     */
    fun requestDeviceDetails(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = BlufiCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.deviceDetailsCommand(),
        commandTransformer = ::collectDeviceDetails,
        potentialAesKey = key,
        commandName = "Get device details",
        timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
        writeCharacteristicUuid = blufiWriteCharacteristic
    ).sendCommand()

    fun requestWifiStatus(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = BlufiCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.wifiStatusCommand(),
        commandTransformer = ::wifiStatusStream,
        potentialAesKey = key,
        commandName = "GET_WIFI_STATUS",
        timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
        writeCharacteristicUuid = blufiWriteCharacteristic
    ).sendCommand()

    fun requestApScan(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = BlufiCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.startWifiScanCommand(),
        commandTransformer = ::collectApScan,
        potentialAesKey = key,
        commandName = "Scan of AP's",
        timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
        writeCharacteristicUuid = blufiWriteCharacteristic
    ).sendCommand()

    /**
     * Single-command steps go through sendCommand, and steps whose encoder returns a list go
     * through sendFragments. Every public caller shown passes isRetry = false.
     */
    fun sendCertId(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        certificateId: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.awsCertIdCommand(certificateId),
        potentialAesKey = key,
        configStep = ConfigStep.SEND_CERT_ID,
        commandName = "SEND_CERT_ID",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun sendCert(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        certPem: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendFragments(
        bleConnection = bleConnection,
        notifications = notifications,
        fragments = CommandEncoder.mqttCertCommands(certPem),
        potentialAesKey = key,
        configStep = ConfigStep.SEND_CERT,
        commandName = "SEND_CERT",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun sendPrivateKey(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        privateKey: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendFragments(
        bleConnection = bleConnection,
        notifications = notifications,
        fragments = CommandEncoder.mqttPrivateKeyCommands(privateKey),
        potentialAesKey = key,
        configStep = ConfigStep.SEND_PRIVATE_KEY,
        commandName = "SEND_PRIVATE_KEY",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun sendRootCa(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        rootCaPem: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendFragments(
        bleConnection = bleConnection,
        notifications = notifications,
        fragments = CommandEncoder.mqttCaCommands(rootCaPem),
        potentialAesKey = key,
        configStep = ConfigStep.SEND_ROOT_CA,
        commandName = "SEND_ROOT_CA",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun setDeviceUid(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        firebaseUid: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendFragments(
        bleConnection = bleConnection,
        notifications = notifications,
        fragments = CommandEncoder.deviceUidCommands(firebaseUid),
        potentialAesKey = key,
        configStep = ConfigStep.SET_DEVICE_UID,
        commandName = "SET_DEVICE_UID",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    /**
     * Unlike the other steps, this method takes no key and always passes null as potentialAesKey.
     */
    fun setSecurityMode(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        securityMode: Boolean,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.setSecurityModeCommand(securityMode),
        potentialAesKey = null,
        configStep = ConfigStep.SET_SECURITY_MODE,
        commandName = "SET_SECURITY_MODE",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun setWifiPassword(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        password: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendFragments(
        bleConnection = bleConnection,
        notifications = notifications,
        fragments = CommandEncoder.wifiPasswordCommands(password),
        potentialAesKey = key,
        configStep = ConfigStep.SET_WIFI_PASSWORD,
        commandName = "SET_WIFI_PASSWORD",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun setWifiSsid(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        ssid: String,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendFragments(
        bleConnection = bleConnection,
        notifications = notifications,
        fragments = CommandEncoder.wifiSsidCommands(ssid),
        potentialAesKey = key,
        configStep = ConfigStep.SET_WIFI_SSID,
        commandName = "SET_WIFI_SSID",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun switchEnvironment(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.switchOperatingEnvCommand(),
        potentialAesKey = key,
        configStep = ConfigStep.SWITCH_ENVIRONMENT,
        commandName = "SWITCH_ENVIRONMENT 2",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    /**
     * Shared path for single-command steps. The closure captures isRetry, commandName and
     * configStep for retryCommand. For example, connectToAp comes here with CONNECT_TO_AP, so its
     * response is replaced by ConfigStep.CONNECT_TO_AP.
     */
    private fun sendCommand(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        command: Function1<*, *>,
        potentialAesKey: SecretKey?,
        configStep: ConfigStep,
        commandName: String,
        isRetry: Boolean,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = BlufiCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = command,
        commandTransformer = { upstream -> retryCommand(isRetry, commandName, configStep, upstream) },
        potentialAesKey = potentialAesKey,
        commandName = commandName,
        timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
        writeCharacteristicUuid = blufiWriteCharacteristic
    ).sendCommand()

    /**
     * The c1 argument is 2L when isRetry is true and 1L otherwise. The a0 step discards the
     * response bytes and emits configStep, so callers get the step, not the device's reply.
     */
    private fun retryCommand(
        isRetry: Boolean,
        commandName: String,
        configStep: ConfigStep,
        upstream: usb<ByteArray>
    ) = upstream
        .c1(if (isRetry) 2L else 1L)
        .C0 { failure ->
            a0h.d(this, "$commandName failed")
            usb.V(BleDeviceConfigException(configStep, failure))
        }
        .a0 { _ -> usb.t0(configStep) }

    /**
     * Builds one BlufiCommand per fragment, all sharing the connection, notifications, key and
     * characteristic. Each is named configStep.name, and commandName reaches only the failure log
     * in sendFragment.
     */
    private fun sendFragments(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        fragments: List<Function1<*, *>>,
        potentialAesKey: SecretKey?,
        configStep: ConfigStep,
        commandName: String,
        isRetry: Boolean,
        blufiWriteCharacteristic: UUID
    ): usb<Any> {
        // mapIndexed supplies the index that sendFragment uses to recognise the last fragment.
        // sendCommand() is called for each fragment, in list order, while this list is built.
        val streams = fragments.mapIndexed { index, command ->
            BlufiCommand(
                bleConnection = bleConnection,
                notifications = notifications,
                command = command,
                commandTransformer = {upstream -> sendFragment(isRetry, index, fragments, commandName, configStep, upstream) },
                potentialAesKey = potentialAesKey,
                commandName = configStep.name,
                timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
                writeCharacteristicUuid = blufiWriteCharacteristic
            ).sendCommand()
        }
        // For example, three fragments give expectedCount 3, or 4 when isRetry is true, the same
        // flag that gives the last fragment 2L in sendFragment. An empty list gives 0.
        val expectedCount = if (isRetry) fragments.size + 1 else fragments.size
        // The streams are combined with usb.q, then v is applied, and its Long result is handed to
        // checkFragmentCount.
        return usb.q(streams).v().s {
            checkFragmentCount(expectedCount, configStep, it)
        }
    }

    /**
     * Per-fragment transformer. The c1 argument is 2L only for the last index, and only when
     * isRetry is true: with three fragments, index 2 gets 2L and indexes 0 and 1 get 1L. There is
     * no a0 step, so the bytes pass through unchanged for counting.
     */
    private fun sendFragment(
        isRetry: Boolean,
        index: Int,
        fragments: List<Function1<*, *>>,
        commandName: String,
        configStep: ConfigStep,
        upstream: usb<ByteArray>
    ) = upstream
        .c1(if (isRetry && index == fragments.size - 1) 2L else 1L)
        .C0 { failure ->
            a0h.d(this, "$commandName failed", failure)
            usb.V(BleDeviceConfigException(configStep, failure))
        }

    /**
     * The count is narrowed with toInt() before the comparison. For example, count 2 against
     * expectedCount 3 yields a BleDeviceConfigException wrapping IllegalStateException with "Count
     * 2, expected 3".
     */
    private fun checkFragmentCount(
        expectedCount: Int,
        configStep: ConfigStep,
        count: Long
    ): usb<Any> = with(count.toInt()) {
        if (this == expectedCount) {
            usb.t0(configStep)
        } else {
            usb.V(
                BleDeviceConfigException(
                    configStep,
                    IllegalStateException("Not all fragments were send. Count $count, expected $expectedCount")
                )
            )
        }
    }

    fun connectToAp(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.connectToApCommand(),
        potentialAesKey = key,
        configStep = ConfigStep.CONNECT_TO_AP,
        commandName = "CONNECT_TO_AP",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

    fun disconnectFromAp(
        bleConnection: BleDevice,
        notifications: usb<ByteArray>,
        key: SecretKey?,
        blufiWriteCharacteristic: UUID
    ): usb<Any> = sendCommand(
        bleConnection = bleConnection,
        notifications = notifications,
        command = CommandEncoder.disconnectFromApCommand(),
        potentialAesKey = key,
        configStep = ConfigStep.DISCONNECT_FROM_AP,
        commandName = "DISCONNECT_FROM_AP",
        isRetry = false,
        blufiWriteCharacteristic = blufiWriteCharacteristic
    )

}
