package unnamed

import android.os.Build
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import java.util.Locale
import java.util.concurrent.TimeoutException

/**
 * Base for the device configuration controller, holding the shared BLE error
 * predicates and retry constants.
 */
abstract class BaseDeviceConfigController(
    val bleManager: BleManager,
    val deviceOnboardingRepository: DeviceSetupApi
) : Loggable {
    abstract var configState: ConfigStep

    abstract fun setWifiRequested(requested: Boolean)

    abstract fun setUidRequested(requested: Boolean)

    /**
     * A predicate to determine if the device became unresponsive once the configuration
     * went past CONNECT_TO_AP. When this happens the BLE connection is reset.
     */
    val otaPredicate: RetryPredicate<Throwable> = RetryPredicate { it ->
        var isOtaUnresponsive = false
        // Relies on the ordering of ConfigStep. Only steps after CONNECT_TO_AP count here. A lost
        // connection before that returns false and does not reset the connection.
        if (configState > ConfigStep.CONNECT_TO_AP && isConnectionLost(it)) {
            AppLogger2.d(this, "Error detected in the Device OTA unresponsiveness predicate", it)
            AppLogger2.i(this, "Device OTA unresponsiveness predicate " + configState.name)
            isOtaUnresponsive = true
            // Evaluating this predicate has a side effect: a true result always resets the BLE
            // connection first.
            bleManager.resetConnection()
        }

        isOtaUnresponsive
    }

    /**
     * A predicate to determine if the current device is not responding to configuration requests.
     * When it is not, the BLE connection is reset.
     */
    val notRespondingPredicate: RetryPredicate<Throwable> = RetryPredicate { it ->
        AppLogger2.d(this, "Error detected in the device not responding predicate", it)
        val isConnectionLost = isConnectionLost(it)
        AppLogger2.i(this, "Device not responding predicate - is unresponsive: $isConnectionLost")
        if (isConnectionLost) {
            // While setting the device UID, reset the requested flags
            if (configState == ConfigStep.SET_DEVICE_UID) {
                // Only during SET_DEVICE_UID are both requested flags cleared. In every other step
                // they survive the connection reset.
                setUidRequested(false)
                setWifiRequested(false)
            }
            bleManager.resetConnection()
        }

        isConnectionLost
    }

    /**
     * A predicate to determine if the device is not connecting. In that case the state
     * is moved to RECONNECTING.
     */
    val notConnectingPredicate: RetryPredicate<Throwable> = RetryPredicate { it ->
        if (it is BleDeviceConfigException && it.exception is ConnectionNotSuccessfulException) {
            AppLogger2.d(this, "Error detected in the device not connecting predicate", it)
            AppLogger2.i(this, "Device not connecting predicate", it)
            // A match changes configState as a side effect. Unlike the other predicates, this one
            // does not reset the BLE connection.
            configState = ConfigStep.RECONNECTING
            true
        } else {
            false
        }
    }

    /**
     * A predicate to determine if the current device is presenting a frame error, either
     * directly or wrapped in a BleDeviceConfigException. When it is, the BLE connection is reset.
     */
    val frameErrorPredicate: RetryPredicate<Throwable> = RetryPredicate { it ->
        if (it is BleDeviceConfigException &&
            (it.exception is BleFrameErrorException || it.exception is FrameException)) {
            AppLogger2.i(this, "Frame error predicate", it)
            bleManager.resetConnection()
            true
        } else if (it is BleFrameErrorException) {
            AppLogger2.i(this, "Frame error predicate", it)
            bleManager.resetConnection()
            true
        } else
            false
    }

    override val domain: Domain = Domain.HOMEONBOARDING

    override val logTag: String = "DeviceConfigController"

    companion object {
        const val RETRY_NOT_CONNECTING_MAX = 3
        const val RETRY_NOT_CONNECTING_DELAY = 0L
        const val RETRY_NOT_RESPONDING_MAX = 5
        const val RETRY_NOT_RESPONDING_DELAY = 1500L
        const val RETRY_FRAME_ERROR_MAX = 10
        const val RETRY_FRAME_ERROR_DELAY = 1500L
        const val GET_WIFI_STATUS_SUBSCRIPTION_DELAY = 5000L
        const val GET_WIFI_STATUS_RETRY_MAX = 3
        const val GET_WIFI_STATUS_RETRY_DELAY = 0L
        const val BLE_CONNECTION_TIMEOUT = 22000L
        const val REQUEST_TIMER_START = 0L
        const val REQUEST_TIMER_INITIAL_DELAY = 0L
        /**
         * 50 ticks, 1,200 apart, span 60,000 delay units, which is 60 s if these delays are
         * milliseconds.
         */
        const val REQUEST_TIMER_PERIOD = 1_200L
        const val REQUEST_TIMER_COUNT = 50L
    }

    /**
     * Only wrapped causes count. An unwrapped BleDisconnectedException or TimeoutException returns
     * false.
     */
    fun isConnectionLost(throwable: Throwable) : Boolean =
        if (throwable is BleDeviceConfigException) {
            throwable.exception is BleDisconnectedException ||
                    throwable.exception is BleUnableToConnectException ||
                    throwable.exception is TimeoutException ||
                    throwable.exception is BleGattException
        } else {
            false
        }

    /** Checks whether the phone is one of the matched Samsung SM-G / SM-N models. */
    fun isSamsungFlaggedModel() : Boolean {
        val buildManufacturer: String? = Build.MANUFACTURER
        val possibleModelName: String? = Build.MODEL
        // Lowercasing with Locale.ROOT keeps the comparison independent of the device locale. A
        // null manufacturer or model returns false.
        return if (buildManufacturer?.lowercase(Locale.ROOT) == "samsung" && possibleModelName != null) {
            // Case-insensitive full match: "sm-", then g or n, then 9 or 7, then 7–9, then a
            // digit, then one or two more characters. For example "SM-N9700" matches, while
            // "SM-G970" fails for lack of a trailing character.
            val regex = """sm-[gn][97][789]\d..?""".toRegex(RegexOption.IGNORE_CASE)
            regex.matches(possibleModelName)
        } else false
    }
}
