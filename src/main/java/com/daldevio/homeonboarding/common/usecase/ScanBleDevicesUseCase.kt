/*
 * Scans for nearby BLE devices for a set time, sorts each advertisement into one of three lists by
 * device model and onboarding flag, and emits the lists once the scan ends. executeUseCase clears
 * the shared lists, starts the scan at once, and passes its outcome or error through a replay
 * subject. The returned stream unwraps that subject. A scan error with reason 6 first runs a
 * blocking Bluetooth off/on cycle, and the retry handler then decides whether to retry. Disposing
 * the returned stream stops the scan.
 */
package com.daldevio.homeonboarding.common.usecase

import com.polidea.rxandroidble2.exceptions.BleScanException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.RxUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.bluetoothbase.decoders.ManufacturerDataDecoderFactory
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit
import org.koin.core.annotation.Factory
import timber.log.Timber
import com.polidea.rxandroidble2.scan.ScanResult as BleScanResult
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Notification as ResultNotification
import com.daldevio.base.rx.RetryWithDelayObservable
import unnamed.ScannedBleDevice

@Factory
class ScanBleDevicesUseCase(
    private val bleManager: BleManager
) : RxUseCase<ScanBleDevicesUseCase.ScanRequest, ScanBleDevicesUseCase.ScanResponse>(), Loggable {
    override val domain = Domain.HOMEONBOARDING
    override val fileName = "ScanBleDevicesUseCase"

    /**
     * Holds only the latest execution's scan subscription; the stream returned by each execution
     * disposes that execution's scan.
     */
    private var scanDisposable: Disposable? = null

    // Not used by executeUseCase, which carries each scan's outcome in a subject of its own
    private val helperSubject = PublishSubject.create<ResultNotification<ScanResponse>>()

    /**
     * Devices of the requested model whose decoder sets isNotOnboarded.
     */
    private val scannedNotOnboardedDevices = mutableListOf<ScannedBleDevice>()
    /**
     * Devices of the requested model whose decoder does not set isNotOnboarded.
     */
    private val scannedOnboardedDevices = mutableListOf<ScannedBleDevice>()
    /**
     * Devices of any other model, and only those with isNotOnboarded set; other-model devices
     * without the flag are dropped.
     */
    private val scannedNotOnboardedDifferentTypeBleDevices = mutableListOf<ScannedBleDevice>()

    /**
     * Decodes the manufacturer data again on every call, so each scan result is decoded several
     * times along its path.
     */
    private fun getDiffuserModel(scanResult: BleScanResult) =
        ManufacturerDataDecoderFactory.getDecoder(scanResult).diffuserModel


    /**
     * A null requested type matches every device: requestValues is null, so the scan is given no
     * type, and every result goes to onNewMatchingDeviceValue.
     */
    private fun meetsRequestedDeviceType(requestedDeviceType: DiffuserModel?, scanResult: BleScanResult) =
        requestedDeviceType == null || requestedDeviceType == getDiffuserModel(scanResult)

    private fun onNewMatchingDeviceValue(scanResult: BleScanResult) {
        val decoder =
            ManufacturerDataDecoderFactory.getDecoder(scanResult)

        val deviceTypeCode = decoder.deviceType.typeCode
        // Devices that advertise no name are listed under a fixed placeholder name.
        val name = scanResult.bleDevice.name ?: "Unknown device"
        val signal = scanResult.rssi
        val mac = scanResult.bleDevice.macAddress
        val versionType = getDiffuserModel(scanResult)
        val scannedDevice = ScannedBleDevice(name, signal, mac, versionType, deviceTypeCode)

        // A true isNotOnboarded sends the device to the not-onboarded list; a false one sends it
        // to the onboarded list.
        val isOnboarded = decoder.isNotOnboarded
        if (isOnboarded) {
            // Any equal entry is removed before the add, so repeated advertisements leave one
            // copy, placed last.
            scannedNotOnboardedDevices.remove(scannedDevice)
            scannedNotOnboardedDevices.add(scannedDevice)
        } else {
            scannedOnboardedDevices.remove(scannedDevice)
            scannedOnboardedDevices.add(scannedDevice)
        }
    }

    private fun onNewNonMatchingDeviceValue(scanResult: BleScanResult) {
        val decoder =
            ManufacturerDataDecoderFactory.getDecoder(scanResult)

        val deviceTypeCode = decoder.deviceType.typeCode
        val name = scanResult.bleDevice.name ?: "Unknown device"
        val signal = scanResult.rssi
        val mac = scanResult.bleDevice.macAddress
        val deviceType = getDiffuserModel(scanResult)
        val scannedDevice = ScannedBleDevice(name, signal, mac, deviceType, deviceTypeCode)

        val isOnboarded = decoder.isNotOnboarded
        if (isOnboarded) {
            scannedNotOnboardedDifferentTypeBleDevices.remove(scannedDevice)
            scannedNotOnboardedDifferentTypeBleDevices.add(scannedDevice)
        }
    }

    // Turns Bluetooth off and on again, blocking until each state is reached
    private fun restartBluetooth() {
        // Each toggle waits for its target state before going on, so the off state is seen before
        // the radio is switched back on.
        bleManager.toggleBluetooth(false)
        // If the state is not seen within 5000 ms, timeout errors and blockingFirst throws out of
        // restartBluetooth.
        bleManager
            .observeConnectionState()
            .timeout(5000L, TimeUnit.MILLISECONDS)
            .filter { it == BleState.BLUETOOTH_NOT_ENABLED }
            .blockingFirst()
        bleManager.toggleBluetooth(true)
        bleManager
            .observeConnectionState()
            .timeout(5000L, TimeUnit.MILLISECONDS)
            .filter { it == BleState.READY }
            .blockingFirst()
    }

    /**
     * Clears the lists and starts the scan before returning, so results from an earlier run are
     * lost even if nobody subscribes to the new stream.
     */
    override fun executeUseCase(requestValues: ScanRequest?): Observable<ScanResponse> {
        scannedNotOnboardedDevices.clear()
        scannedOnboardedDevices.clear()
        scannedNotOnboardedDifferentTypeBleDevices.clear()
        // The subject is created per execution, so each returned stream sees only its own scan's
        // outcome.
        val resultSubject = ReplaySubject.create<ResultNotification<ScanResponse>>()

        // With the defaults, the scan ends normally after 5000 ms, unless no result arrives for
        // 3000 ms. In that case timeout raises an error first and the scan never reaches
        // completion.
        val scannedDeviceCompletable = bleManager
            .observePuraDevices()
            .takeUntil(
                Observable
                    .timer(
                        requestValues?.scanDurationMillis ?: 5_000L,
                        TimeUnit.MILLISECONDS,
                        RxSchedulers.computation
                    )
            )
            .timeout(
                requestValues?.timeoutMillis ?: 3_000L,
                TimeUnit.MILLISECONDS,
                RxSchedulers.computation
            )
            .observeOn(RxSchedulers.io)
            .retryWhen(RetryWithDelayObservable(3, 2000L) {
                // Scan error reason 6 is retried after a Bluetooth restart
                if (it is BleScanException && it.reason == 6) {
                    // Runs on the io scheduler because the error was moved there by the observeOn
                    // above, and it blocks that thread for up to two 5-second waits.
                    restartBluetooth()
                    true
                } else false
            })
            .observeOn(RxSchedulers.io)
            .doOnSubscribe {
                Timber.d(this, "BLE device scan started")
            }
            .doFinally {
                Timber.d(this, "BLE device scan stopped")
            }.doOnNext { scanResult ->
                val requestedDeviceType = requestValues?.deviceType
                // Chooses a list by model: a result whose model equals the requested one, or any
                // result when no model is requested, counts as matching.
                if (meetsRequestedDeviceType(requestedDeviceType, scanResult)) {
                    onNewMatchingDeviceValue(scanResult)
                } else {
                    onNewNonMatchingDeviceValue(scanResult)
                }
            }.doOnComplete {
                // The response wraps the live lists themselves, built only when the scan completes
                // normally; an errored scan yields no response.
                val value =
                    ScanResponse(
                        scannedNotOnboardedDevices,
                        scannedOnboardedDevices,
                        scannedNotOnboardedDifferentTypeBleDevices
                    )

                // resultSubject receives no onComplete, so the returned stream ends only on an
                // error or when it is disposed.
                resultSubject.onNext(ResultNotification.createOnNext(value))
            }.ignoreElements()

        // The scan starts as soon as executeUseCase runs. ReplaySubject keeps the outcome, so
        // observers subscribing later still get it.
        val disposable = scannedDeviceCompletable.subscribe(
            {}
        ) {
            // Errors travel as notification values, so resultSubject itself never receives
            // onError.
            resultSubject.onNext(ResultNotification.createOnError(it))
        }
        // Kept only for the newest execution; an older scan is stopped through its own returned
        // stream.
        scanDisposable = disposable

        return resultSubject
            .flatMap {
                // Turns a stored error notification back into a stream error; a value notification
                // always carries a value, so the non-null assertion holds.
                if (!it.isOnError) Observable.just(it.value!!) else Observable.error(it.error)
            }
            .subscribeOn(RxSchedulers.io)
            .observeOn(RxSchedulers.io)
            .doFinally {
                // Disposing the returned stream, or its end by error, disposes this execution's
                // scan even if it is still running.
                disposable.dispose()
            }
    }

    /**
     * The defaults match the fallbacks that executeUseCase uses when no request is given.
     */
    class ScanRequest(
        val deviceType: DiffuserModel,
        val scanDurationMillis: Long = 5_000,
        val timeoutMillis: Long = 3_000
    ) : UseCase.RequestValues

    /**
     * The three lists, in the order the fields above fill them.
     */
    class ScanResponse(
        val scannedNotOnboardedBleDevices: List<ScannedBleDevice>,
        val scannedOnboardedBleDevices: List<ScannedBleDevice>,
        val scannedNotOnboardedDifferentTypeBleDevices: List<ScannedBleDevice>,
    ) : UseCase.ResponseValues
}
