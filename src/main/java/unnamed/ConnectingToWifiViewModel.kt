/*
 * Drives the diffuser Wi-Fi setup screen by turning reports of finished configuration steps, and
 * errors, into a screen state and analytics events. handleResponse receives each finished
 * ConfigStep and logs a start event, a Wi-Fi success event and a finish event. Reaching
 * INIT_SHADOW dismisses the screen and, when rememberNetwork is set, stores the network
 * credentials. handleError maps failures to ScreenErrorState.Error through updateStateForError. A
 * failure at exactly GET_WIFI_STATUS is also reported to analytics and clears the stored
 * credentials. The state starts as Loading and returns to it only through resetState.
 */
package unnamed

import android.app.Application

import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.daldevio.base.analytics.DiffuserConfigurationFinish
import com.daldevio.base.analytics.DiffuserConfigurationScreenEvent
import com.daldevio.base.analytics.DiffuserConfigurationStart
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.WifiConnectedResult
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Preferences
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

import java.util.concurrent.TimeoutException

/**
 * View model for connecting to wifi screen (diffuser).
 */
class ConnectingToWifiViewModel(
  application: Application,
  val macAddress: String,
  val bleMacAddress: String,
  val fwVersion: DiffuserVersion,
  val hwVersion: DiffuserVersion,
  val wifiAccessPoint: WifiAccessPoint,
  private val rememberNetwork: Boolean,
  private val setupFlow: SetupFlow
) : BaseViewModel(application), Loggable {

  /**
   * Both values are required by the Loggable interface.
   */
  override val domain: Domain = Domain.V4SETUP
  override val fileName: String = "ConnectingToWifiViewModel"

  /**
   * Koin's inject() is lazy, so preferences is resolved on first use in clearNetworkCredentials or
   * saveNetworkCredentials.
   */
  private val preferences: Preferences by inject()

  /**
   * Starts as Loading and stays there until an error is mapped or INIT_SHADOW finishes.
   */
  private val connectionState = MutableStateFlow<ScreenErrorState>(ScreenErrorState.Loading)
  /**
   * Read-only view for the UI; only this class writes, through connectionState.
   */
  val state = connectionState.asStateFlow()
  /**
   * Built once and shared by both the failed and the successful WifiConnectedResult events, so
   * both carry the same setup flow and version.
   */
  private val configurationScreenEvent = DiffuserConfigurationScreenEvent(
      setupFlow = setupFlow.toAnalyticsFlow(),
      setupVersion = setupFlow.toSetupVersion()
  )

  // region init
  // ---------------------------------------------------------------------------------------------------------------

  init {
    // Paired with the obe.a().j(this) call in onCleared; change both together.
    obe.a().i(this)
  }

  // endregion

  // region state functions
  // ---------------------------------------------------------------------------------------------------------------

  /**
   * Update [state] for the error depending on the [BleDeviceConfigException.configurationStep].
   */
  private fun updateStateForError(throwable: BleDeviceConfigException) {
    // ConfigStep values are compared with <= below, so these branches depend on ConfigStep's
    // ordering, and each range covers only the steps an earlier branch has not already taken.
    val configurationStep = throwable.configurationStep
    when {
      // Steps up to and including GET_PROVISION_DATA show a network error; no analytics event is
      // logged and the stored credentials are kept.
      configurationStep <= ConfigStep.GET_PROVISION_DATA -> {
        connectionState.update {
          ScreenErrorState.Error(
              connectionErrorType = ConnectionErrorType.NETWORK,
              configurationStep = configurationStep
          )
        }
      }
      // Reached only for steps after GET_PROVISION_DATA up to and including GET_WIFI_STATUS,
      // because the first branch takes the lower ones.
      configurationStep <= ConfigStep.GET_WIFI_STATUS -> {
        // Only a failure at exactly GET_WIFI_STATUS is reported, and reporting also clears the
        // credentials. Example: a WrongWifiPasswordException at GET_WIFI_STATUS logs
        // WrongPassword, clears the ssid and password, and sets Error(WRONG_PASSWORD,
        // GET_WIFI_STATUS).
        if (configurationStep == ConfigStep.GET_WIFI_STATUS) {
          reportConnectionError(throwable)
        }
        // The wrapped exception picks the error type; any wrapped exception other than a wrong
        // password shows as a diffuser connection problem.
        val connectionErrorType = if (throwable.exception is WrongWifiPasswordException) {
          ConnectionErrorType.WRONG_PASSWORD
        } else {
          ConnectionErrorType.DIFFUSER_CONNECTION
        }
        connectionState.update {
          ScreenErrorState.Error(
              connectionErrorType = connectionErrorType,
              configurationStep = configurationStep
          )
        }
      }
      // PRECLAIM_DEVICE and INIT_SHADOW are matched by equality, not by range, and both show a
      // network error without reporting or clearing credentials.
      configurationStep == ConfigStep.PRECLAIM_DEVICE -> {
        connectionState.update {
          ScreenErrorState.Error(
              connectionErrorType = ConnectionErrorType.NETWORK,
              configurationStep = configurationStep
          )
        }
      }
      configurationStep == ConfigStep.INIT_SHADOW -> {
        connectionState.update {
          ScreenErrorState.Error(
              connectionErrorType = ConnectionErrorType.NETWORK,
              configurationStep = configurationStep
          )
        }
      }
      else -> {
        // other steps leave the state unchanged
      }
    }
  }

  /**
   * Maps the wrapped exception to an analytics error type, logs a failed WifiConnectedResult with
   * the access point's rssi, then clears the stored credentials. The when takes the first branch
   * that matches. Anything unmatched becomes UnknownError carrying the wrapped exception.
   */
  fun reportConnectionError(throwable: BleDeviceConfigException) {
    val errorType = when (val exception = throwable.exception) {
      is BleDisconnectedException, is BleUnableToConnectException -> {
        WifiConnectedResult.ErrorType.DiffuserDisconnected
      }
      is TimeoutException, is BleGattException -> {
        WifiConnectedResult.ErrorType.DiffuserNotResponding
      }
      is BleScanException -> {
        // scan failure reasons 0 to 2 are reported as disabled bluetooth
        when (exception.reason) {
          in 0..2 -> WifiConnectedResult.ErrorType.BluetoothDisabled
          else -> WifiConnectedResult.ErrorType.UnknownError(exception)
        }
      }
      is WrongWifiPasswordException -> {
        WifiConnectedResult.ErrorType.WrongPassword
      }
      is ConnectionNotSuccessfulException -> {
        WifiConnectedResult.ErrorType.ConnectionFailed
      }
      is FrameException -> {
        WifiConnectedResult.ErrorType.FrameError
      }
      else -> {
        WifiConnectedResult.ErrorType.UnknownError(throwable.exception)
      }
    }
    // Only the diffuser id and model are filled; the three unnamed null arguments leave the
    // remaining DiffuserData fields empty.
    logAnalyticsEvent(
        WifiConnectedResult(
            screenEvent = configurationScreenEvent,
            diffuserData = DiffuserData(
                diffuserId = macAddress,
                model = DeviceModel.toAnalyticsType(setupFlow.deviceModel),
                null,
                null,
                null
            ),
            successful = false,
            rssi = wifiAccessPoint.rssi,
            errorType = errorType
        )
    )
    // Runs after the event is logged, so a reported connection failure leaves no ssid or password
    // stored.
    clearNetworkCredentials()
  }

  /**
   * Sets [state] to [ScreenErrorState.Loading].
   */
  fun resetState() {
    // Clears any shown error; nothing else in this class sets Loading again.
    connectionState.update { ScreenErrorState.Loading }
  }

  // endregion

  // region error handling
  // ---------------------------------------------------------------------------------------------------------------

  /**
   * Removes the devices ssid and password from the device preferences.
   */
  fun clearNetworkCredentials() {
    // Reached from reportConnectionError and from handleError for any throwable that is not a
    // BleDeviceConfigException.
    preferences.setNetworkSsid(null)
    preferences.setNetworkPassword(null)
  }

  /**
   * Saves the current ssid and password to the device preferences.
   */
  fun saveNetworkCredentials() {
    // Called only from handleResponse, after INIT_SHADOW finishes and when rememberNetwork is
    // true.
    preferences.setNetworkSsid(wifiAccessPoint.ssid)
    // Only a non-null password is written; with no password the stored password preference is not
    // changed.
    wifiAccessPoint.password?.let {
      preferences.setNetworkPassword(it)
    }
  }

  /**
   * Accepts any Throwable. A BleDeviceConfigException goes to the step-based mapping; anything
   * else is shown as a diffuser connection error at INITIAL.
   */
  @ehg(tags = [sog("com.daldevio.android.bus_action.ble_device_configuration_error")])
  fun handleError(throwable: Throwable) {
    if (throwable is BleDeviceConfigException) {
      updateStateForError(throwable)
    } else {
      // Unlike the step-based path, which clears credentials only at GET_WIFI_STATUS, this path
      // always clears them, and it logs no analytics event.
      clearNetworkCredentials()
      connectionState.update {
        ScreenErrorState.Error(
            connectionErrorType = ConnectionErrorType.DIFFUSER_CONNECTION,
            configurationStep = ConfigStep.INITIAL
        )
      }
    }
  }

  // endregion

  // region reactions
  // ---------------------------------------------------------------------------------------------------------------

  @ehg(tags = [sog("com.daldevio.android.bus_action.ble_device_configuration_step")])
  fun handleResponse(configInfo: DeviceConfigInfo) {
    // Only INITIAL, GET_WIFI_STATUS and INIT_SHADOW are acted on; any other finished step is
    // ignored.
    if (configInfo.finishedConfigStep == ConfigStep.INITIAL) {
      logAnalyticsEvent(
          DiffuserConfigurationStart(
              diffuserData = DiffuserData(
                  diffuserId = macAddress,
                  model = DeviceModel.toAnalyticsType(setupFlow.deviceModel),
                  null,
                  null,
                  null
              ),
              setupFlow = setupFlow.toAnalyticsFlow(),
              setupVersion = setupFlow.toSetupVersion().serializedName
          )
      )
    } else if (configInfo.finishedConfigStep == ConfigStep.GET_WIFI_STATUS) {
      // Success counterpart of the event logged in reportConnectionError, with successful = true
      // and no errorType.
      logAnalyticsEvent(
          WifiConnectedResult(
              screenEvent = configurationScreenEvent,
              diffuserData = DiffuserData(
                  diffuserId = macAddress,
                  model = DeviceModel.toAnalyticsType(setupFlow.deviceModel),
                  null,
                  null,
                  null
              ),
              successful = true,
              rssi = wifiAccessPoint.rssi
          )
      )
    } else if (configInfo.finishedConfigStep == ConfigStep.INIT_SHADOW) {
      logAnalyticsEvent(
          DiffuserConfigurationFinish(
              diffuserData = DiffuserData(
                  diffuserId = macAddress,
                  model = DeviceModel.toAnalyticsType(setupFlow.deviceModel),
                  null,
                  null,
                  null
              ),
              setupFlow = setupFlow.toAnalyticsFlow(),
              setupVersion = setupFlow.toSetupVersion().serializedName
          )
      )

      // The screen is dismissed and credentials are saved only when INIT_SHADOW completes.
      connectionState.update { ScreenErrorState.Dismissed }
      if (rememberNetwork) {
        saveNetworkCredentials()
      }
    }
  }

  // endregion

  // region lifecycle
  // ---------------------------------------------------------------------------------------------------------------

  override fun onCleared() {
    // Mirrors the obe.a().i(this) call in init and runs before super.onCleared().
    obe.a().j(this)
    super.onCleared()
  }

  // endregion
}
