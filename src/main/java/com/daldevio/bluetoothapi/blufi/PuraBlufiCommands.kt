/*
 * Builds a cold RxJava Observable for each BluFi configuration command sent over an RxAndroidBle
 * connection. Every command is a BlufiCommandBuilder that is given the shared notification stream,
 * a frame factory, an optional SecretKey and a response transformer. The transformer decides which
 * notifications count as the answer and what to emit. Single-frame commands go through
 * buildCommand. Multi-frame payloads go through buildFragmentedCommands, which runs one builder
 * per frame in sequence and then checks how many notifications came back. Step commands emit their
 * BleDeviceConfigStepEnum on success and report failures as BleDeviceConfigException tagged with
 * that step.
 */
package com.daldevio.bluetoothapi.blufi

import com.polidea.rxandroidble2.RxBleConnection
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.BleDeviceDetailsData
import com.daldevio.bluetoothapi.common.entity.BleDeviceWifiApData
import com.daldevio.bluetoothapi.common.entity.DeviceConnectionStatus
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.SecretKey
import timber.log.Timber
import io.reactivex.ObservableTransformer
import io.reactivex.Observable

/**
 * The Timber.d calls below pass this object as their first argument, together with the domain and
 * fileName declared here.
 */
internal object PuraBlufiCommands : Loggable {

    /**
     * Five seconds. Every builder here uses it as its timeout except the Wi-Fi scan, which uses 20
     * seconds. The device-details transformer also uses it as a second timeout around collecting
     * its fragments.
     */
    private const val TIMEOUT_DELAY_IN_MILLIS = 5000L

    override val domain: Domain = Domain.BLUETOOTHAPI
    override val fileName: String = "PuraBlufiCommands"

    // region commands definitions
    /**
     * @param expectFwConfirmation - when set to true, we expect the device to send us two notifications
     */
    private fun <R> buildCommand(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        commandFrame: (SecretKey?) -> ByteArray,
        secretKey: SecretKey?,
        configStep: BleDeviceConfigStepEnum,
        commandType: String,
        expectFwConfirmation: Boolean = false,
        blufiWriteCharacteristic: UUID
    ): Observable<R> {
        // R is unchecked. The transformer casts Observable.just(configStep) to Observable<R>, so
        // the result is only sound when R is BleDeviceConfigStepEnum, as it is for every caller in
        // this object.
        return BlufiCommandBuilder<R>(
            bleConnection = bleConnection,
            wifiBlufiResponseSource = notifications,
            command = commandFrame,
            secretKey = secretKey,
            commandType = commandType,
            responseTransformer = ObservableTransformer { upstream ->
                val expectedNotificationCount = if (expectFwConfirmation) 2L else 1L

                // take() ends the stream after 1 or 2 notifications, and flatMap turns each one
                // into configStep. With expectFwConfirmation the caller therefore receives
                // configStep twice. If the upstream completes early, fewer values arrive and no
                // error is raised. Any upstream error is wrapped with configStep before it reaches
                // the caller.
                upstream
                    .take(expectedNotificationCount)
                    .onErrorResumeNext { error: Throwable ->
                        Timber.d(PuraBlufiCommands, "${commandType} failed")
                        // Wrapping the error with configurationStep lets callers tell which configuration
                        // step broke. The cast only retypes the error Observable for
                        // onErrorResumeNext.
                        Observable.error<Nothing>(BleDeviceConfigException(exception = error, configurationStep = configStep)) as Observable<Nothing>
                    }
                    .flatMap {
                        // Notify that the command's execution was successfully finished
                        Observable.just(configStep) as Observable<R>
                    }
            },
            timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
            blufiWriteCharacteristic = blufiWriteCharacteristic
        ).build()
    }

    /**
     * @param expectFwConfirmation - when set to true, we expect the device to send us two notifications
     * for the last fragment
     */
    private fun <R> buildFragmentedCommands(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        commandFrames: List<(SecretKey?) -> ByteArray>,
        secretKey: SecretKey?,
        configStep: BleDeviceConfigStepEnum,
        commandType: String,
        expectFwConfirmation: Boolean = false,
        blufiWriteCharacteristic: UUID
    ): Observable<R> {
        // Each fragment gets its own builder that passes the device's raw notifications through
        // unchanged. Only the final fragment waits for a second notification when
        // expectFwConfirmation is set. These builders log under configStep.name rather than
        // commandType, but the failure message itself uses commandType.
        val commands = commandFrames.mapIndexed { index, commandFrame ->
            val expectedNotificationCount =
                if (expectFwConfirmation && index == commandFrames.size - 1) 2L else 1L

            BlufiCommandBuilder<ByteArray>(
                bleConnection = bleConnection,
                wifiBlufiResponseSource = notifications,
                command = commandFrame,
                secretKey = secretKey,
                commandType = configStep.name,
                responseTransformer = ObservableTransformer { upstream ->
                    upstream
                        .take(expectedNotificationCount)
                        .onErrorResumeNext { error: Throwable ->
                            Timber.d(PuraBlufiCommands, "${commandType} failed", error)
                            // This wraps per-fragment errors in the same step-tagged exception
                            // that buildCommand uses. An error here stops the concat below, so
                            // count() never runs and the caller sees this wrapped error.
                            Observable.error<Nothing>(BleDeviceConfigException(exception = error, configurationStep = configStep)) as Observable<Nothing>
                        }
                },
                timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
                blufiWriteCharacteristic = blufiWriteCharacteristic
            ).build()
        }

        // This is the total number of notifications expected across all fragments. For example, 3
        // frames gives 3, or 4 with expectFwConfirmation, because the last frame adds one.
        val expectedFragmentCount =
            if (expectFwConfirmation) commandFrames.size + 1 else commandFrames.size

        // concat subscribes to the next fragment's command only after the previous one completes,
        // so frames go out strictly in order. count() then totals the notifications from all
        // fragments and emits once, after the last fragment completes.
        return Observable.concat(commands).count()
            .flatMapObservable { actualCount ->
                if (actualCount.toInt() == expectedFragmentCount) {
                    Observable.just(configStep) as Observable<R>
                } else {
                    // The mismatch is wrapped in BleDeviceConfigException with configStep, so
                    // callers see the same exception type as for a transport or timeout failure.
                    val error = IllegalStateException(
                        "Not all fragments were send. Count ${actualCount}, expected ${expectedFragmentCount}"
                    )
                    Observable.error<R>(
                        BleDeviceConfigException(
                            exception = error,
                            configurationStep = configStep
                        )
                    ) as Observable<R>
                }
            }
    }
    // endregion

    // region commands
    fun cmdConnectToApObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // This is a single frame that waits for one notification and emits CONNECT_TO_AP.
        return buildCommand(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrame = BlufiFrames.frameConnectToAp,
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.CONNECT_TO_AP,
            commandType = "CONNECT_TO_AP",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdDisconnectFromApObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // This uses the same single-notification flow as connect, and emits DISCONNECT_FROM_AP.
        return buildCommand(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrame = BlufiFrames.frameDisconnectFromAp,
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.DISCONNECT_FROM_AP,
            commandType = "DISCONNECT_FROM_AP",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdGetDeviceDetailsObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceDetailsData> {
        // Unlike the step commands, this emits parsed data. Its errors, including the timeout and
        // the null-details error, reach the caller without a BleDeviceConfigException wrapper.
        return BlufiCommandBuilder<BleDeviceDetailsData>(
            bleConnection = bleConnection,
            wifiBlufiResponseSource = notifications,
            command = BlufiFrames.frameGetDeviceDetails,
            secretKey = secretKey,
            commandType = "Get device details",
            responseTransformer = ObservableTransformer {
                // The first notification is discarded. Notifications are then collected until one
                // whose byte at index 1 lacks the FRAME_HAS_MORE_FRAGMENTS flag, and that final
                // frame is included by takeUntil. The whole collection must finish within 5
                // seconds. A notification shorter than two bytes makes the index throw, and RxJava
                // delivers that as an error. If the list cannot be mapped, the stream fails with
                // NullPointerException instead of emitting.
                it.skip(1L)
                    .takeUntil { bytes -> !BlufiFrameControl.FRAME_HAS_MORE_FRAGMENTS.check(bytes[1]) }
                    .toList()
                    .timeout(TIMEOUT_DELAY_IN_MILLIS, TimeUnit.MILLISECONDS)
                    .flatMapObservable { responseBytes ->
                        mapResponseToDeviceDetailsEntity(
                            responseBytes
                        )
                            ?.let { Observable.just(it) }
                            ?: Observable.error(NullPointerException("Device details are null"))
                    }
            },
            timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
            blufiWriteCharacteristic = blufiWriteCharacteristic
        ).build()
    }

    fun cmdGetWifiStatusObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // The device's answer is the second notification. skip(1) drops the first, and take(1)
        // completes right after the answer.
        return BlufiCommandBuilder<BleDeviceConfigStepEnum>(
            bleConnection = bleConnection,
            wifiBlufiResponseSource = notifications,
            command = BlufiFrames.frameGetWifiStatus,
            secretKey = secretKey,
            commandType = "GET_WIFI_STATUS",
            responseTransformer = ObservableTransformer { upstream ->
                upstream
                    .skip(1L)
                    .take(1L)
                    .onErrorResumeNext { error: Throwable ->
                        Timber.d(PuraBlufiCommands, "GET_WIFI_STATUS failed")
                        // This wraps upstream failures, such as a timeout or a dropped connection,
                        // with GET_WIFI_STATUS. The status errors produced in the flatMap below
                        // come after this operator, so they are not wrapped twice.
                        Observable.error<Nothing>(
                            BleDeviceConfigException(
                                exception = error,
                                configurationStep = BleDeviceConfigStepEnum.GET_WIFI_STATUS
                            )
                        ) as Observable<Nothing>
                    }
                    .flatMap { bytes ->
                        // Map the reported Wi-Fi connection status to the step result
                        when (getBlufiDeviceConnectionStatus(bytes)) {
                            // Only this status produces a value. The step is emitted once and the
                            // stream then completes.
                            DeviceConnectionStatus.CONNECTED -> {
                                Timber.d(PuraBlufiCommands, "Connected")
                                Observable.just(BleDeviceConfigStepEnum.GET_WIFI_STATUS)
                            }
                            // A wrong-password report surfaces as WrongWifiPasswordException
                            // inside the step exception, so callers can tell it apart from a
                            // generic connection failure.
                            DeviceConnectionStatus.WRONG_PASSWORD -> {
                                Timber.d(PuraBlufiCommands, "Wrong password")
                                Observable.error<BleDeviceConfigStepEnum>(
                                    BleDeviceConfigException(
                                        exception = WrongWifiPasswordException(),
                                        configurationStep = BleDeviceConfigStepEnum.GET_WIFI_STATUS
                                    )
                                )
                            }
                            // Because this when has no else branch, these branches cover every
                            // DeviceConnectionStatus value. UNKNOWN is treated the same as
                            // NOT_CONNECTED.
                            DeviceConnectionStatus.UNKNOWN,
                            DeviceConnectionStatus.NOT_CONNECTED -> {
                                Timber.d(PuraBlufiCommands, "Not connected")
                                Observable.error<BleDeviceConfigStepEnum>(
                                    BleDeviceConfigException(
                                        exception = ConnectionNotSuccessfulException(),
                                        configurationStep = BleDeviceConfigStepEnum.GET_WIFI_STATUS
                                    )
                                )
                            }
                        }
                    }
            },
            timeoutDelayInMillis = TIMEOUT_DELAY_IN_MILLIS,
            blufiWriteCharacteristic = blufiWriteCharacteristic
        ).build()
    }

    fun cmdScanWifiAccessPoints(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<List<BleDeviceWifiApData>> {
        // Scanning takes longer than the other commands, so this builder is given a 20-second
        // timeout instead of the shared 5 seconds. Errors are passed on without a step wrapper.
        return BlufiCommandBuilder<List<BleDeviceWifiApData>>(
            bleConnection = bleConnection,
            wifiBlufiResponseSource = notifications,
            command = BlufiFrames.frameStartWifiScan,
            secretKey = secretKey,
            commandType = "Scan of AP's",
            responseTransformer = ObservableTransformer {
                // The first two notifications are skipped. Notifications are then collected up to
                // and including the end-of-list marker, and skipLast(1) drops the marker. For
                // example, notifications n1 n2 a1 a2 END become [a1, a2]. If the stream completes
                // before any marker arrives, skipLast drops whichever notification came last
                // instead.
                it
                    .skip(2L)
                    .takeUntil { bytes -> BlufiFrames.isEndOfWifiAps(bytes) }
                    .skipLast(1)
                    .toList()
                    .flatMapObservable { responseBytes ->
                        Observable.just(mapScanWifiResponseToWifiAps(responseBytes))
                    }
            },
            blufiWriteCharacteristic = blufiWriteCharacteristic,
            timeoutDelayInMillis = 20_000L // 20 seconds
        ).build()
    }

    fun cmdSendCertIdObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        certificateId: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // The frame factory is created here from certificateId and is then invoked with the
        // SecretKey by the builder. It uses a single notification.
        return buildCommand(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrame = BlufiFrames.createFrameSendCertId(certificateId),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SEND_CERT_ID,
            commandType = "SEND_CERT_ID",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSendCertObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        certPem: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // createFrameSendCert splits the PEM into several frame factories. buildFragmentedCommands
        // sends them in order and emits SEND_CERT once, and only if every frame produced its
        // notification.
        return buildFragmentedCommands(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrames = BlufiFrames.createFrameSendCert(certPem),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SEND_CERT,
            commandType = "SEND_CERT",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSendPrivateKeyObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        privateKey: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // This uses the same fragmented flow as the certificate, applied to the private key
        // string, and emits SEND_PRIVATE_KEY.
        return buildFragmentedCommands(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrames = BlufiFrames.createFrameSendPrivateKey(privateKey),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SEND_PRIVATE_KEY,
            commandType = "SEND_PRIVATE_KEY",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSendRootCaObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        rootCaPem: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // This uses the same fragmented flow, applied to the root CA PEM, and emits SEND_ROOT_CA.
        return buildFragmentedCommands(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrames = BlufiFrames.createFrameSendRootCA(rootCaPem),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SEND_ROOT_CA,
            commandType = "SEND_ROOT_CA",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSetDeviceUidObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        firebaseUid: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // firebaseUid is split into frames by createFrameSetDeviceUidFor. This emits
        // SET_DEVICE_UID once every frame has been acknowledged.
        return buildFragmentedCommands(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrames = BlufiFrames.createFrameSetDeviceUidFor(firebaseUid),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SET_DEVICE_UID,
            commandType = "SET_DEVICE_UID",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSetSecurityMode(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        isSecurityEnabled: Boolean,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // secretKey is fixed at null for this command, and this function takes no key parameter,
        // so the frame factory is always invoked with null.
        return buildCommand(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrame = BlufiFrames.createFrameSetSecurityMode(
                isSecurityEnabled
            ),
            secretKey = null,
            configStep = BleDeviceConfigStepEnum.SET_SECURITY_MODE,
            commandType = "SET_SECURITY_MODE",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSetWifiPasswordObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        password: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // The password is sent through the fragmented path, so the number of notifications must
        // equal the number of frames, or the step fails.
        return buildFragmentedCommands(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrames = BlufiFrames.createFrameSetWifiPassword(password),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SET_WIFI_PASSWORD,
            commandType = "SET_WIFI_PASSWORD",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSetWifiSsidObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        ssid: String,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // The SSID also goes through the fragmented path and emits SET_WIFI_SSID when the
        // notification count matches the frame count.
        return buildFragmentedCommands(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrames = BlufiFrames.createFrameSetWifiSsid(ssid),
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SET_WIFI_SSID,
            commandType = "SET_WIFI_SSID",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }

    fun cmdSwitchEnvironmentObservable(
        bleConnection: RxBleConnection,
        notifications: Observable<ByteArray>,
        secretKey: SecretKey? = null,
        blufiWriteCharacteristic: UUID
    ): Observable<BleDeviceConfigStepEnum> {
        // This is a single frame with one notification. The commandType label "SWITCH_ENVIRONMENT
        // 2" appears only in the failure log.
        return buildCommand(
            bleConnection = bleConnection,
            notifications = notifications,
            commandFrame = BlufiFrames.frameSwitchEnvironment,
            secretKey = secretKey,
            configStep = BleDeviceConfigStepEnum.SWITCH_ENVIRONMENT,
            commandType = "SWITCH_ENVIRONMENT 2",
            blufiWriteCharacteristic = blufiWriteCharacteristic
        )
    }
    // endregion

}
