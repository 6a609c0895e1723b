/*
 * Classifies errors raised while configuring a device over BLE and reacts to them, for controllers
 * that extend this abstract class. Each public Predicate field binds one private companion check
 * to this instance, so it can be passed to RxJava operators that take a Predicate<Throwable>. The
 * checks read and write the subclass-supplied currentConfigStep, useEncryption and
 * useProvisioning. Three of the four call bleManager.disconnectBle() before returning true. Two
 * rely on isDeviceUnresponsive, which only recognises causes wrapped in BleDeviceConfigException.
 */
package com.daldevio.homeonboarding.common

import android.os.Build
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BleFrameErrorException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import io.reactivex.functions.Predicate
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.TimeoutException
import java.util.regex.Pattern

@Suppress("TooManyFunctions", "StringLiteralDuplication")
abstract class DeviceConfigController(
    val bleManager: BleManager,
    val deviceOnboardingRepository: DeviceOnboardingRepository
) : Loggable {
    override val domain = Domain.HOMEONBOARDING
    override val fileName = "DeviceConfigController"

    companion object {
        const val BLE_CONNECTION_TIMEOUT = 22000L

        // Retry on not responding
        const val RETRY_NOT_RESPONDING_MAX = 5
        const val RETRY_NOT_RESPONDING_DELAY = 1500L

        // Retry on frame error
        const val RETRY_FRAME_ERROR_MAX = 10
        const val RETRY_FRAME_ERROR_DELAY = 1500L

        // Retry on not connecting
        const val RETRY_NOT_CONNECTING_MAX = 3
        const val RETRY_NOT_CONNECTING_DELAY = 0L

        // GetWifiStatus retry
        const val GET_WIFI_STATUS_RETRY_MAX = 3
        const val GET_WIFI_STATUS_RETRY_DELAY = 0L

        // GetWifiStatus subscription
        const val GET_WIFI_STATUS_SUBSCRIPTION_DELAY = 5000L

        // Request Timer
        const val REQUEST_TIMER_START = 0L
        const val REQUEST_TIMER_COUNT = 50L
        const val REQUEST_TIMER_PERIOD = 1200L
        const val REQUEST_TIMER_INITIAL_DELAY = 0L

        /**
         * Matches only a ConnectionNotSuccessfulException wrapped in BleDeviceConfigException; a
         * bare one returns false. On a match it moves currentConfigStep to RECONNECTING and,
         * unlike the other checks, leaves the BLE link alone.
         */
        private fun checkDeviceNotConnecting(deviceConfigController: DeviceConfigController, throwable: Throwable): Boolean {
            if (throwable is BleDeviceConfigException && throwable.exception is ConnectionNotSuccessfulException) {
                Timber.d(deviceConfigController, "Error detected in the device not connecting predicate", throwable)
                Timber.i(deviceConfigController, "Device not connecting predicate", throwable)

                deviceConfigController.currentConfigStep = BleDeviceConfigStepEnum.RECONNECTING

                return true
            }

            return false
        }

        /**
         * Logs on every call, whether or not the error matches. When isDeviceUnresponsive is true
         * it disconnects BLE and returns true. If the failure happened at SET_DEVICE_UID, it first
         * turns encryption and provisioning off on the controller, and they stay off for later
         * steps.
         */
        private fun checkDeviceNotResponding(deviceConfigController: DeviceConfigController, throwable: Throwable): Boolean {
            val isUnresponsive = deviceConfigController.isDeviceUnresponsive(throwable)

            Timber.d(deviceConfigController, "Error detected in the device not responding predicate", throwable)
            Timber.i(deviceConfigController, "Device not responding predicate - is unresponsive: $isUnresponsive")

            if (isUnresponsive) {
                if (deviceConfigController.currentConfigStep == BleDeviceConfigStepEnum.SET_DEVICE_UID) {
                    deviceConfigController.useEncryption = false
                    deviceConfigController.useProvisioning = false
                }
                deviceConfigController.bleManager.disconnectBle()
                return true
            }

            return false
        }

        private fun checkDeviceOtaUnresponsive(deviceConfigController: DeviceConfigController, throwable: Throwable): Boolean {
            // Enum comparison follows declaration order, so this is true only for steps declared
            // after CONNECT_TO_AP. An unresponsive error at CONNECT_TO_AP or earlier returns
            // false, with no log and no disconnect.
            val isOtaOnDelay = deviceConfigController.currentConfigStep > BleDeviceConfigStepEnum.CONNECT_TO_AP
            val isUnresponsive = deviceConfigController.isDeviceUnresponsive(throwable)

            if (isOtaOnDelay && isUnresponsive) {
                Timber.d(deviceConfigController, "Error detected in the Device OTA unresponsiveness predicate", throwable)
                Timber.i(deviceConfigController, "Device OTA unresponsiveness predicate ${deviceConfigController.currentConfigStep.name}")
                deviceConfigController.bleManager.disconnectBle()

                return true
            }

            return false
        }

        /**
         * Accepts a BleFrameErrorException whether wrapped in BleDeviceConfigException or thrown
         * bare, but a FrameException only when wrapped. Each match disconnects BLE before
         * returning true.
         */
        private fun checkFrameError(deviceConfigController: DeviceConfigController, throwable: Throwable): Boolean {
            if (throwable is BleDeviceConfigException && ( throwable.exception is BleFrameErrorException || throwable.exception is FrameException)) {
                Timber.i(deviceConfigController, "Frame error predicate", throwable)
                deviceConfigController.bleManager.disconnectBle()
                return true
            } else if (throwable is BleFrameErrorException) {
                Timber.i(deviceConfigController, "Frame error predicate", throwable)
                deviceConfigController.bleManager.disconnectBle()
                return true
            }

            return false
        }
    }

    abstract var currentConfigStep: BleDeviceConfigStepEnum
    /**
     * Only checkDeviceNotResponding writes these two flags here, and it only sets them to false.
     */
    abstract var useEncryption: Boolean
    abstract var useProvisioning: Boolean

    /**
     * Whether this is a Samsung device whose model number matches the throttled BLE pattern.
     */
    fun isSamsungWithThrottledBle(): Boolean {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // A null manufacturer or model gives false. matches() needs the whole model to fit the
        // pattern: "SM-G975F" passes as sm-, G, 9, 7, digit 5, then F, with the optional final
        // character absent. "SM-G975" fails because it lacks the required character after the
        // digit. The pattern is compiled on every call.
        return when {
            (manufacturer?.lowercase(Locale.ROOT) == "samsung" && model != null) -> Pattern.compile("sm-[gn][97][789]\\d..?", Pattern.CASE_INSENSITIVE).matcher(model).matches()
            else -> false
        }
    }

    /**
     * Each predicate captures this at construction, so it always acts on the instance that created
     * it.
     */
    val deviceNotRespondingCheck = Predicate<Throwable> { throwable: Throwable -> checkDeviceNotResponding(this, throwable) }
    val deviceOtaUnresponsivenessCheck = Predicate<Throwable> { throwable: Throwable -> checkDeviceOtaUnresponsive(this, throwable) }
    val frameErrorCheck = Predicate<Throwable> { throwable: Throwable -> checkFrameError(this, throwable) }
    val deviceNotConnectingCheck = Predicate<Throwable> { throwable: Throwable -> checkDeviceNotConnecting(this, throwable) }

    /**
     * Looks only at the wrapped cause. A BleDisconnectedException, BleUnableToConnectException,
     * TimeoutException or BleGattException inside BleDeviceConfigException gives true; the same
     * exception thrown unwrapped gives false.
     */
    fun isDeviceUnresponsive(throwable: Throwable): Boolean {
        if (throwable is BleDeviceConfigException &&
            (throwable.exception is BleDisconnectedException ||
                throwable.exception is BleUnableToConnectException ||
                throwable.exception is TimeoutException ||
                throwable.exception is BleGattException)
        ) {
            return true
        }

        return false
    }
}
