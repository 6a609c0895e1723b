/*
 * Runs Blufi Wi-Fi onboarding of a diffuser over BLE and reports progress as a stream of
 * BleDeviceConfigStepEnum values. getBleConfigObservable connects through BleManager and passes
 * the connection to buildConfigObservable, which chains Blufi commands in a fixed order and picks
 * which ones to include from currentConfigStep and the encryption and provisioning flags. When
 * certificates will be sent, getProvisionDataObservable must finish first, because it fills the
 * certificate fields that the chain builder reads with !!. setupEncryptionAndProvisioning sets the
 * two flags for a hardware version, and resetValues returns the shared state to its defaults
 * between attempts. Errors reach subscribers wrapped in BleDeviceConfigException, tagged with the
 * current step.
 */
package com.daldevio.homeonboarding.common

import com.polidea.rxandroidble2.RxBleConnection
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.entities.OnboardingBleConfig
import com.daldevio.base.entities.OnboardingConfigData
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.blufi.PuraBlufiCommands
import com.daldevio.bluetoothapi.common.entity.BleConnectionData
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.SecretKey
import kotlinx.coroutines.rx2.rxSingle
import com.daldevio.base.rx.RetryWithDelayObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

abstract class BlufiDeviceConfigController(
  bleManager: BleManager,
  deviceOnboardingRepository: DeviceOnboardingRepository
) : DeviceConfigController(bleManager, deviceOnboardingRepository), Loggable {
  override val domain = Domain.HOMEONBOARDING
  override val fileName = "BleDeviceConfigController"

  /**
   * Sets where buildConfigObservable starts. Below RECONNECTING the full setup runs. At
   * RECONNECTING only the reconnect and status steps run. Above RECONNECTING only the Wi-Fi status
   * check runs.
   */
  override var currentConfigStep: BleDeviceConfigStepEnum = BleDeviceConfigStepEnum.INITIAL
  open var deviceId: String? = null

  /**
   * Both flags start false when isSamsungWithThrottledBle() is true.
   * setupEncryptionAndProvisioning may later overwrite them, and resetValues recomputes them the
   * same way.
   */
  override var useEncryption = !isSamsungWithThrottledBle()
  override var useProvisioning = !isSamsungWithThrottledBle()

  /**
   * Only getProvisionDataObservable fills these four fields. They stay null until it succeeds.
   */
  private var certId: String? = null
  private var caCertPem: String? = null
  private var certPem: String? = null
  private var privateKey: String? = null

  /**
   * Builds the chain lazily, so nothing is written until subscription. Because of concatWith, each
   * command subscribes only after the previous one completes, and an error stops all later
   * commands. Commands get the secret key only when useEncryption is true; otherwise they get
   * null.
   */
  fun buildConfigObservable(
    rxBleConnection: RxBleConnection,
    notifications: Observable<ByteArray>,
    userId: String,
    wifiAccessPoint: WifiAccessPoint,
    secretKey: SecretKey?,
    isChangingWifi: Boolean,
    isAwsEnabled: Boolean,
    blufiWriteCharacteristic: UUID
  ): Observable<BleDeviceConfigStepEnum> {
    Timber.i(this, "Current device configuration step: $currentConfigStep")

    /************ Configuration Steps ***********/
    var observable = Observable.empty<BleDeviceConfigStepEnum>()
      /***** Performed on initial config ****/
      if (currentConfigStep < BleDeviceConfigStepEnum.RECONNECTING) {
        //Step 1: Our FW version is AWS compatible
        if (isAwsEnabled) {
          // Goes first and carries the useEncryption flag, so the device gets the security mode
          // before any command that may be encrypted.
          observable = observable.concatWith(
            PuraBlufiCommands.cmdSetSecurityMode(
              rxBleConnection,
              notifications,
              useEncryption,
              blufiWriteCharacteristic
            )
          )
        }

        //Step 2: Send user id
        observable = observable.concatWith(
          PuraBlufiCommands.cmdSetDeviceUidObservable(
            rxBleConnection,
            notifications,
            userId,
            if (useEncryption) secretKey else null,
            blufiWriteCharacteristic
          )
        )

        // Certificates are sent only on a first AWS setup with provisioning enabled, never when
        // changing Wi-Fi. If getProvisionDataObservable has not run, the !! reads throw
        // NullPointerException while the chain is built, before any command is written.
        if (isAwsEnabled && !isChangingWifi && useProvisioning) {
          //Step 3: Send certificates to device
          //Send cert_id
          observable = observable.concatWith(
            PuraBlufiCommands.cmdSendCertIdObservable(
              rxBleConnection,
              notifications,
              certId!!,
              if (useEncryption) secretKey else null,
              blufiWriteCharacteristic
            )
          )
          //Root CA
          observable = observable.concatWith(
            PuraBlufiCommands.cmdSendRootCaObservable(
              rxBleConnection,
              notifications,
              caCertPem!!,
              if (useEncryption) secretKey else null,
              blufiWriteCharacteristic
            )
          )
          //Device certificate
          observable = observable.concatWith(
            PuraBlufiCommands.cmdSendCertObservable(
              rxBleConnection,
              notifications,
              certPem!!,
              if (useEncryption) secretKey else null,
              blufiWriteCharacteristic
            )
          )
          //Private key
          observable = observable.concatWith(
            PuraBlufiCommands.cmdSendPrivateKeyObservable(
              rxBleConnection,
              notifications,
              privateKey!!,
              if (useEncryption) secretKey else null,
              blufiWriteCharacteristic
            )
          )
        }

        //Step 4: Set WIFI SSID & password
        observable = observable.concatWith(
          PuraBlufiCommands.cmdSetWifiSsidObservable(
            rxBleConnection,
            notifications,
            wifiAccessPoint.ssid,
            if (useEncryption) secretKey else null,
            blufiWriteCharacteristic
          )
        )

        // The password is sent only for secured access points. The !! assumes a secured access
        // point always carries a non-null password.
        if (wifiAccessPoint.isSecured) {
          observable = observable.concatWith(
            PuraBlufiCommands.cmdSetWifiPasswordObservable(
              rxBleConnection,
              notifications,
              wifiAccessPoint.password!!,
              if (useEncryption) secretKey else null,
              blufiWriteCharacteristic
            )
          )
        }

        //Step 5: Switch environment
        observable = observable.concatWith(
          PuraBlufiCommands.cmdSwitchEnvironmentObservable(
            rxBleConnection,
            notifications,
            if (useEncryption) secretKey else null,
            blufiWriteCharacteristic
          )
        )
      }

    /************ Connection steps ***********/
    if (currentConfigStep <= BleDeviceConfigStepEnum.RECONNECTING) {
      //Step 6: Disconnect from previous network and try to connect to configured network
      observable = observable.concatWith(
        Observable.concat(
          PuraBlufiCommands.cmdDisconnectFromApObservable(
            rxBleConnection,
            notifications,
            if (useEncryption) secretKey else null,
            blufiWriteCharacteristic
          ),
          PuraBlufiCommands.cmdConnectToApObservable(
            rxBleConnection,
            notifications,
            if (useEncryption) secretKey else null,
            blufiWriteCharacteristic
          )
        )
          .skip(1)
          .flatMap { bleDeviceConfigStepEnum ->
            Observable.just(
              if (currentConfigStep == BleDeviceConfigStepEnum.RECONNECTING) BleDeviceConfigStepEnum.RECONNECTING
              else bleDeviceConfigStepEnum
            )
          }
      )
    }

    /************ Check connection success status ***********/
    //Step 7: Check if everything goes well by getting the wifi status
    observable = observable.concatWith(
      PuraBlufiCommands.cmdGetWifiStatusObservable(
        rxBleConnection,
        notifications,
        if (useEncryption) secretKey else null,
        blufiWriteCharacteristic
      )
        .delaySubscription(GET_WIFI_STATUS_SUBSCRIPTION_DELAY, TimeUnit.MILLISECONDS)
        .retryWhen(RetryWithDelayObservable(3, 0, {
          // The retry check matches only a BleDeviceConfigException that wraps
          // ConnectionNotSuccessfulException, meaning the device reported that it could not join
          // the network.
          it is BleDeviceConfigException && it.exception is ConnectionNotSuccessfulException
        })) //Retry 3 times while the connection is not successful
    )

    // Example: a first AWS setup on a secured network with provisioning runs security mode, UID,
    // cert id, root CA, certificate, private key, SSID, password, environment switch,
    // disconnect/connect, then Wi-Fi status. The first item of the disconnect/connect pair is
    // dropped by skip(1). At RECONNECTING, only disconnect/connect and the status check remain,
    // and every connect item is relabeled RECONNECTING.
    return observable
  }

  /**
   * Each retry below resubscribes to subscribeToDevice, so the connection is rebuilt and
   * buildConfigObservable runs again from whatever currentConfigStep is at that moment.
   */
  fun getBleConfigObservable(
    deviceBleMacAddress: String,
    deviceMacAddress: String,
    userId: String,
    fwVersion: DiffuserVersion,
    wifiAccessPoint: WifiAccessPoint,
    isChangingWifi: Boolean,
    isAwsEnabled: Boolean,
    timeout: Long
  ): Observable<BleDeviceConfigStepEnum> {
    // The first lambda builds the command chain from the connection data. A secret key is
    // generated only when data.customId is non-null; otherwise every command gets null even if
    // useEncryption is true.
    return bleManager
      .subscribeToDevice(
        deviceBleMacAddress,
        { data, notifications ->
          buildConfigObservable(
            data.bleConnection,
            notifications,
            userId,
            wifiAccessPoint,
            data.customId?.let { bleManager.generateSecretKey(deviceMacAddress, fwVersion, it) },
            isChangingWifi,
            isAwsEnabled,
            data.writeCharacteristic
          )
        },
        {
          // Connection failures are wrapped with the step reached so far, so later checks and
          // subscribers know where the flow stopped.
          Observable.error<BleConnectionData>(
            BleDeviceConfigException(
              currentConfigStep,
              it
            )
          )
        }
      )
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .timeout(timeout, TimeUnit.MILLISECONDS)
      .onErrorResumeNext { it: Throwable ->
        if (it is BleDeviceConfigException) Observable.error<BleDeviceConfigStepEnum>(it)
        else Observable.error<BleDeviceConfigStepEnum>(
          BleDeviceConfigException(
            currentConfigStep,
            it
          )
        )
      }
      .takeUntil { bleDeviceConfigStepEnum -> bleDeviceConfigStepEnum == BleDeviceConfigStepEnum.GET_WIFI_STATUS }
      .retryWhen(
        RetryWithDelayObservable(3, 0, deviceNotConnectingCheck)
      )
      .retryWhen(
        RetryWithDelayObservable(5, 4000, deviceOtaUnresponsivenessCheck)
      )
      .onErrorResumeNext { it: Throwable ->
        if (currentConfigStep > BleDeviceConfigStepEnum.CONNECT_TO_AP
            && isDeviceUnresponsive(it))
          // Runs after the OTA-unresponsiveness retries give up. If the device stops answering
          // after CONNECT_TO_AP, the flow is treated as finished by emitting GET_WIFI_STATUS,
          // which takeUntil then turns into completion. The timeout above errors whenever the next
          // item is late, and takeUntil completes on the first GET_WIFI_STATUS.
          Observable.just(BleDeviceConfigStepEnum.GET_WIFI_STATUS)
        else
          Observable.error<BleDeviceConfigStepEnum>(it)
      }
      .retryWhen(
        RetryWithDelayObservable(10, 1500, frameErrorCheck)
      )
      .retryWhen(
        RetryWithDelayObservable(5, 1500, deviceNotRespondingCheck)
      )
      .doFinally {
        // doFinally sits below every retryWhen, so the BLE link is dropped once: on final
        // completion, final error or disposal. Resubscriptions during retries do not trigger it.
        bleManager.disconnectBle()
      }
  }

  /**
   * Races the provisioning request against an interval timer. skip(49) discards the first 49
   * ticks, so the 50th tick, if REQUEST_TIMER_COUNT reaches it, becomes a TimeoutException error.
   * takeUntil completes the stream as soon as GET_PROVISION_DATA arrives, which also drops the
   * timer.
   */
  fun getProvisionDataObservable(
    deviceMacAddress: String
  ): Observable<BleDeviceConfigStepEnum> {
    // rxSingle runs the suspending repository call as a Single on the IO schedulers.
    val requestObservable = rxSingle { deviceOnboardingRepository.getDeviceProvisionData(deviceMacAddress) }
      .compose(RxSchedulers.applySingleIoSchedulers())
      .flatMapObservable {
        // Stores the result as a side effect for the later buildConfigObservable call.
        this.certId = it.certId
        this.caCertPem = it.caCertPem
        this.certPem = it.certPem
        this.privateKey = it.privateKey

        // Emits one GET_PROVISION_DATA item. Any request error is rewrapped as a
        // BleDeviceConfigException for that step.
        Observable.just(BleDeviceConfigStepEnum.GET_PROVISION_DATA)
      }
      .onErrorResumeNext { it: Throwable -> Observable.error<BleDeviceConfigStepEnum>(BleDeviceConfigException(BleDeviceConfigStepEnum.GET_PROVISION_DATA, it)) }

    //Interval-based timeout error, combined with the request until the provision data step arrives
    return Observable.intervalRange(REQUEST_TIMER_START, REQUEST_TIMER_COUNT, REQUEST_TIMER_INITIAL_DELAY, REQUEST_TIMER_PERIOD, TimeUnit.MILLISECONDS)
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .skip(49)
      .flatMap { Observable.error<BleDeviceConfigStepEnum>(BleDeviceConfigException(BleDeviceConfigStepEnum.GET_PROVISION_DATA, TimeoutException())) }
      .mergeWith(requestObservable)
      .takeUntil { bleDeviceConfigStepEnum -> bleDeviceConfigStepEnum == BleDeviceConfigStepEnum.GET_PROVISION_DATA }
  }

  /**
   * A null nextStep restarts from INITIAL. Any other value makes the next build resume from that
   * step.
   */
  fun resetValues(nextStep: BleDeviceConfigStepEnum?) {
    currentConfigStep = nextStep ?: BleDeviceConfigStepEnum.INITIAL
    useEncryption = !isSamsungWithThrottledBle()
    useProvisioning = !isSamsungWithThrottledBle()

    // Once cleared, a later build that sends certificates needs getProvisionDataObservable to run
    // again first.
    caCertPem = null
    certPem = null
    privateKey = null
  }

  /**
   * Returns early and leaves both flags unchanged when the hardware version is null or
   * isSamsungWithThrottledBle() is true. PURA_MINI and PURA_PLUS use fixed default configs. Every
   * other model, including the PURA_3 default, uses the remote feature-flag config.
   */
  fun setupEncryptionAndProvisioning(diffuserHwVersionRaw: DiffuserVersion?, deviceType: DiffuserModel = DiffuserModel.PURA_3) {
    if (diffuserHwVersionRaw == null || isSamsungWithThrottledBle()) {
      return
    }

    val onboardingConfig = when (deviceType) {
      DiffuserModel.PURA_MINI -> {
        OnboardingConfigData(OnboardingBleConfig.DEFAULT_MINI)
      }
      DiffuserModel.PURA_PLUS -> {
        OnboardingConfigData(OnboardingBleConfig.DEFAULT_PLUS)
      }
      else -> {
        FeatureFlags.Remote.onboardingConfigWall
      }
    }

    // Looks up the entry for this hardware version; its two booleans directly replace the current
    // flags.
    val config = onboardingConfig.getOnboardingConfigFor(diffuserHwVersionRaw)

    useEncryption = config.isEncryptionEnabled
    useProvisioning = config.isProvisioningEnabled
  }
}
