/*
 * Keeps one shared BLE connection to one device at a time, on top of RxAndroidBle, and offers
 * scanning and adapter-state streams. getConnectionObservable reuses the cached pipeline when the
 * address matches and the keep-alive subscription is live. Otherwise it sends a disconnect signal
 * and calls establishBleConnection. That method scans for the device, picks the write
 * characteristic and CBOR flag from the first advertised service UUID, then connects. The result
 * is shared through ReplayingShare, is held open by the subscription stored in
 * connectionDisposable, and ends when disconnectSubject emits. subscribeToDevice adds MTU
 * negotiation and notification setup on top of that shared connection.
 */
package com.daldevio.bluetoothapi.blemanager

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.w
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.CONFIG_PURA_DEVICE_BLE_PATTERN
import com.daldevio.bluetoothapi.blufi.BlufiFrames
import com.daldevio.bluetoothapi.common.PuraFirmwareUtils
import com.daldevio.bluetoothapi.common.entity.BleConnectionData
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.bluetoothapi.common.entity.asBleState
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothbase.decoders.ManufacturerDataDecoderFactory
import io.reactivex.subjects.PublishSubject
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.koin.core.annotation.Single
import timber.log.Timber
import unnamed.BleUuids
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable
/**
 * Registered as a single instance bound to BleManager, so every caller goes through the same
 * connection fields below.
 */
@Single(binds = [BleManager::class])
class RxBleManager(context: Context) : BleManager, Loggable {

    override val domain: Domain = Domain.BLUETOOTHAPI
    override val fileName: String = javaClass.simpleName

    /**
     * The application context is used because the client lives as long as this singleton.
     */
    private val rxBleClient = RxBleClient.create(context.applicationContext)
    /**
     * Any emission makes the connection pipeline's takeUntil complete, which tears down the link.
     * As a PublishSubject it reaches only pipelines already subscribed, so a signal sent before a
     * new pipeline is built does not end that pipeline.
     */
    private val disconnectSubject = PublishSubject.create<Any>()

    /**
     * Non-null only while the keep-alive subscription exists; doFinally resets it, and
     * getConnectionObservable treats null as a reason to rebuild.
     */
    private var connectionDisposable: Disposable? = null
    /**
     * Address that the cached connectionObservable was built for.
     */
    private var connectedDeviceBleMacAddress: String? = null
    /**
     * Shared pipeline that replays the latest BleConnectionData to late subscribers.
     */
    private var connectionObservable: Observable<BleConnectionData>? = null

    /**
     * Only assembles the pipeline; nothing scans or connects until the returned observable is
     * subscribed.
     */
    private fun establishBleConnection(deviceBleMacAddress: String) {
        val connectionObservable = rxBleClient.getBleDevice(deviceBleMacAddress)

        // Scans by BLE MAC and stops the scan at the first match, so exactly one scan result
        // drives the connection.
        val bluetoothConnectionObservable = observePuraDevices(deviceBleMacAddress = deviceBleMacAddress)
            .take(1)
            .flatMap { scanResult ->
                val customId = getCustomId(scanResult)
                // Only the first advertised service UUID is checked: the cordy service selects the
                // cordy write characteristic, and any other or absent UUID selects the default
                // one.
                val writeCharacteristic =
                    when (scanResult.scanRecord.serviceUuids.firstOrNull()?.uuid) {
                        BleUuids.cordyServiceUuid().uuid -> BleUuids.cordyWriteCharacteristicUuid()
                        else -> BleUuids.defaultWriteCharacteristicUuid()
                    }
                // CBOR support is true when the first advertised service is either the packIot
                // CBOR service or the packIot test service.
                val hasCborSupport = scanResult.scanRecord.serviceUuids.firstOrNull()?.uuid == BleUuids.packIotCborServiceUuid().uuid || scanResult.scanRecord.serviceUuids.firstOrNull()?.uuid == BleUuids.packIotTestServiceUuid().uuid
                if (customId != null) {
                    // combineLatest with three just() sources emits once per connection emission,
                    // pairing it with those fixed values; the else branch builds the same data
                    // with a null customId.
                    Observable.combineLatest(
                        connectionObservable.establishConnection(false),
                        Observable.just(customId),
                        Observable.just(hasCborSupport),
                        Observable.just(writeCharacteristic),
                    ) { bleConnection: RxBleConnection, customId: ByteArray?, hasCborSupport: Boolean, writeCharacteristic: UUID ->
                        BleConnectionData(
                            bleConnection, customId, hasCborSupport, writeCharacteristic
                        )
                    }
                } else {
                    connectionObservable.establishConnection(false).map { bleConnection -> BleConnectionData(bleConnection, null, hasCborSupport, writeCharacteristic) }
                }
            }
            .delay(500L, TimeUnit.MILLISECONDS)
            // Fails when no connection is emitted within 8 seconds
            .timeout(Observable.timer(8000L, TimeUnit.MILLISECONDS)) { Observable.never<Any>() }
            .onErrorResumeNext { throwable: Throwable ->
                if (throwable is TimeoutException) Observable.error<BleConnectionData>(BleUnableToConnectException(deviceBleMacAddress)) else Observable.error<BleConnectionData>(throwable)
            }
            .takeUntil(disconnectSubject)
            .doOnError { Timber.w(this, "BLE connection error", it) }

        // doOnSubscribe runs when the shared upstream is first subscribed. It then adds an
        // internal subscriber to the shared observable, so the link stays up after callers dispose
        // theirs. The link ends only through takeUntil, an error or the timeout.
        this.connectionObservable = bluetoothConnectionObservable
            .doOnSubscribe {
                Timber.d(this, "BLE connection established")
                BlufiFrames.init()
                if (connectionDisposable == null) {
                    // The !! holds because the field is assigned here before any subscription can
                    // reach doOnSubscribe.
                    connectionDisposable = this.connectionObservable!!
                        .subscribe({}, { Timber.w(this, "Error while BLE connected", it) })
                }
            }
            .doFinally {
                Timber.d(this, "BLE connection closed")
                // Runs on completion, error or disposal, so the next getConnectionObservable call
                // builds a fresh pipeline.
                connectionDisposable = null
            }
            .compose(ReplayingShare.instance())
    }

    /**
     * Returns one filter per service UUID, and a result that matches any one of them passes. When
     * deviceName is given, each filter also requires that exact name.
     */
    private fun getScanFilters(deviceName: String? = null): Array<ScanFilter> {
        val packIotFilterBuilder = ScanFilter.Builder().setServiceUuid(BleUuids.packIotServiceUuid())
        val packIotCborFilterBuilder = ScanFilter.Builder().setServiceUuid(BleUuids.packIotCborServiceUuid())
        val packIotTestFilterBuilder = ScanFilter.Builder().setServiceUuid(BleUuids.packIotTestServiceUuid())
        val cordyFilterBuilder = ScanFilter.Builder().setServiceUuid(BleUuids.cordyServiceUuid())

        deviceName?.let {
            packIotFilterBuilder.setDeviceName(it)
            packIotCborFilterBuilder.setDeviceName(it)
            packIotTestFilterBuilder.setDeviceName(it)
            cordyFilterBuilder.setDeviceName(deviceName)
        }

        return arrayOf(
            packIotFilterBuilder.build(),
            packIotCborFilterBuilder.build(),
            packIotTestFilterBuilder.build(),
            cordyFilterBuilder.build()
        )
    }

    /**
     * Low latency with all matches reports every advertisement, so the unfiltered scan in
     * observePuraDevices sees the same device repeatedly until a caller limits it.
     */
    private fun getScanSettings(): ScanSettings {
        return ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()
    }

    // Public methods
    override fun disconnectBle() {
        // Ends any connection pipeline subscribed at this moment through its takeUntil.
        disconnectSubject.onNext(Any())
    }

    /**
     * Delegates key generation, passing the firmware version in its string form.
     */
    override fun generateSecretKey(
        deviceMacAddress: String,
        fwVersion: DiffuserVersion,
        customId: ByteArray) = PuraFirmwareUtils.generateSecretKey(deviceMacAddress, fwVersion.toString(), customId)

    /**
     * The cached pipeline is rebuilt when the address changes or the keep-alive subscription is
     * gone. For example, with A connected, a request for B signals disconnect for A, records B,
     * and builds a new pipeline.
     */
    override fun getConnectionObservable(deviceBleMacAddress: String): Observable<BleConnectionData> {
        if (deviceBleMacAddress != connectedDeviceBleMacAddress || connectionDisposable == null) {
            disconnectBle()
            connectedDeviceBleMacAddress = deviceBleMacAddress
            establishBleConnection(deviceBleMacAddress)
        }
        // Non-null here, since it was either built earlier for this address or just now.
        return connectionObservable!!
    }

    /**
     * On API 31 and above, the client's LOCATION_PERMISSION_NOT_GRANTED is reported as
     * BLUETOOTH_PERMISSION_NOT_GRANTED; every other state goes through asBleState.
     */
    override val connectionState: BleState get() {
        val state = rxBleClient.state
        if (Build.VERSION.SDK_INT >= 31) {
            if (state == RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED) return BleState.BLUETOOTH_PERMISSION_NOT_GRANTED
        }

        return state.asBleState()
    }

    /**
     * customId is the randomData of whatever manufacturer-data decoder the factory picks for this
     * scan result.
     */
    override fun getCustomId(scanResult: ScanResult) =
        ManufacturerDataDecoderFactory.getDecoder(scanResult).randomData

    /**
     * observeStateChanges emits only changes, so the current state is read at subscription through
     * connectionState and emitted first. That read applies the same API 31 mapping.
     */
    override fun observeConnectionState(): Observable<BleState> =
        rxBleClient.observeStateChanges()
            .flatMap { rxBleClientState ->
                if (Build.VERSION.SDK_INT >= 31) {
                    if (rxBleClientState == RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED) return@flatMap Observable.just(BleState.BLUETOOTH_PERMISSION_NOT_GRANTED)
                }

                Observable.just(rxBleClientState.asBleState())
            }
            .let {
                Observable.fromCallable { connectionState }.concatWith(it)
            }

    /**
     * Emits the device's current connection state first, then its later changes.
     */
    override fun observeDeviceConnectionState(deviceBleMacAddress: String): Observable<RxBleConnection.RxBleConnectionState> {
        val connectionObservable = rxBleClient.getBleDevice(deviceBleMacAddress)
        return Observable.fromCallable(connectionObservable::getConnectionState).concatWith(connectionObservable.observeConnectionStateChanges())
    }

    /**
     * The name uses the last four characters of the address, e.g. "A1B2C3D41234" gives
     * "Pura-1234". The scan completes after the first match.
     */
    override fun observePuraDevice(deviceMacAddress: String): Observable<ScanResult> {
        val deviceName = "Pura-${deviceMacAddress.takeLast(4)}"
        val scanSettings = getScanSettings()
        val scanFilters = getScanFilters(deviceName)
        return rxBleClient.scanBleDevices(scanSettings, *scanFilters).take(1)
    }

    /**
     * Matching is done in-app over the service-UUID filters and never completes by itself. A given
     * deviceBleMacAddress decides alone, case-insensitively. Otherwise, the exact name is required
     * when deviceMacAddress is given, and the configured pattern is used when it is not. Devices
     * with no advertised name fail the name check.
     */
    override fun observePuraDevices(deviceMacAddress: String?, deviceBleMacAddress: String?): Observable<ScanResult> {
        val deviceName = deviceMacAddress?.let { "Pura-${deviceMacAddress.takeLast(4)}" }
        val scanSettings = getScanSettings()
        val scanFilters = getScanFilters()
        return rxBleClient.scanBleDevices(scanSettings, *scanFilters)
            .filter { scanResult ->
                val expectedScannedDeviceName = scanResult.bleDevice?.name
                val isMatchingName = expectedScannedDeviceName?.let {
                    deviceName?.let { expectedScannedDeviceName.equals(deviceName, ignoreCase = true) }
                        ?: CONFIG_PURA_DEVICE_BLE_PATTERN.matcher(expectedScannedDeviceName).matches()
                } ?: false
                // A given BLE MAC address takes precedence over the name match
                deviceBleMacAddress?.let {
                    scanResult.bleDevice.macAddress.equals(deviceBleMacAddress, ignoreCase = true)
                } ?: isMatchingName
            }
    }

    /**
     * Builds the pipeline in this order: connection, MTU request, notification setup, caller
     * callback. It returns the observable that the callback produces.
     */
    override fun <T> subscribeToDevice(
        deviceBleMacAddress: String,
        onConnectionEstablished: (
            connectionData: BleConnectionData,
            rawIncomingDataObservable: Observable<ByteArray>
        ) -> Observable<T>,
        onError: (Throwable) -> ObservableSource<BleConnectionData>
    ): Observable<T> {
        // defer reads the device state at subscription time, so the flag is true when the device
        // is not yet CONNECTED, meaning this subscription opens the link.
        val isFreshlyConnected = Observable.defer { Observable.just(rxBleClient.getBleDevice(deviceBleMacAddress).connectionState) }
            .map { state -> state != RxBleConnection.RxBleConnectionState.CONNECTED }

        val connectionObservable = isFreshlyConnected
            .flatMap ({ getConnectionObservable(deviceBleMacAddress) },
                { freshlyConnected, bleConnectionData ->
                    bleConnectionData.isFreshlyConnected = freshlyConnected
                    // The shared BleConnectionData instance is mutated in place, so replayed
                    // copies carry the flag from the most recent subscriber.
                    bleConnectionData
                }
            )
            .subscribeOn(RxSchedulers.io)
            .onErrorResumeNext { throwable: Throwable -> onError(throwable) }
            // Requests a larger MTU before subscribing to incoming data
            .flatMap ({ bleConnectionData -> bleConnectionData.bleConnection.requestMtu(515).toObservable() },
                { bleConnectionData, mtu ->
                    bleConnectionData.mtu = mtu
                    // The stored mtu is the value the stack negotiated, which can be below the 515
                    // requested.
                    bleConnectionData
                }
            )
            .flatMap ({ bleConnectionData ->
                val characteristics = when {
                    // CBOR devices take precedence; cordy devices are recognised by their write
                    // characteristic, and all others use the default notify characteristic.
                    bleConnectionData.hasCborSupport -> BleUuids.cborNotifyCharacteristicUuid()
                    bleConnectionData.writeCharacteristic == BleUuids.cordyWriteCharacteristicUuid() -> BleUuids.cordyNotifyCharacteristicUuid()
                    else -> BleUuids.defaultNotifyCharacteristicUuid()
                }
                // Emits the stream of incoming notification bytes once notifications are enabled;
                // the result selector hands it to onConnectionEstablished.
                bleConnectionData.bleConnection.setupNotification(characteristics)
            } , { bleConnectionData, rawIncomingDataObservable ->
                onConnectionEstablished(bleConnectionData, rawIncomingDataObservable)
            })

        // Flattens the callback's observable so subscribers receive its items directly.
        return connectionObservable.flatMap { observable -> observable }
    }

    /**
     * Does nothing when the device has no Bluetooth adapter. The results of enable and disable are
     * ignored.
     */
    override fun toggleBluetooth(turnOn: Boolean) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        bluetoothAdapter?.let {
            when {
                turnOn -> bluetoothAdapter.enable()
                else -> bluetoothAdapter.disable()
            }
        }
    }
}
