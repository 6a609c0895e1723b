/*
 * Wraps Android BLE scanning in a cold Flow of ScanResponse values. Each collection of `results`
 * gets the adapter's LE scanner and picks a ScanCallback from the configured callback type, or
 * from the device type when no callback type is set. It starts the scan only when the permission
 * check reports NONE, and stops it when the collector goes away. The nested callbacks turn
 * platform callbacks into Success or Error values and send them through the flow's ProducerScope.
 * Instances are created only through Builder, directly or via the companion `build` block, so any
 * option left unset keeps its Builder default.
 */
package com.daldevio.bleapi.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.entities.BLEDeviceType
import com.daldevio.bleapi.base.entities.BLEDeviceType.NONE
import com.daldevio.bleapi.base.entities.getBLEDeviceType
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.base.utility.getBLEAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import timber.log.Timber
import com.daldevio.base.utility.DiffuserModel
import unnamed.ScanRecordParser

/**
 * The constructor is private, so construction goes through Builder. The parameters are not
 * properties; only the `results` initializer captures and reads them.
 */
class BLEScanner private constructor(
    context: Context,
    filters: List<ScanFilter>,
    scanSettings: ScanSettings,
    bleDeviceType: BLEDeviceType,
    dispatcher: CoroutineDispatcher,
    scanCallbackType: ScanCallbackType?,
) : Loggable {

    /**
     * Copies the Builder's fields at `build()` time, so reassigning a Builder field afterwards
     * does not change an instance that already exists.
     */
    private constructor(builder: Builder) : this(
        context = builder.context,
        filters = builder.filters,
        scanSettings = builder.scanSettings,
        bleDeviceType = builder.bleDeviceType,
        dispatcher = builder.dispatcher,
        scanCallbackType = builder.scanCallbackType,
    )

    override val domain: Domain
        get() = Domain.BLEAPI

    override val fileName: String
        get() = "BLEScanner"

    /**
     * Cold flow: nothing scans until it is collected, and each collector starts its own scan with
     * a fresh callback instance. `flowOn(dispatcher)` runs this setup and the `awaitClose` block
     * on the configured dispatcher, which is IO by default.
     */
    val results: Flow<ScanResponse> = callbackFlow {
        val bleAdapter = context.getBLEAdapter()
        val bleScanner = bleAdapter.bluetoothLeScanner
        // An explicit callback type always wins, even if it does not fit the device type. For
        // example, FILTER_BY_MANUFACTURER_DATA combined with a NONE device type gives a callback
        // that only logs warnings and never emits.
        val customScanCallback: ScanCallback = when (scanCallbackType) {
            ScanCallbackType.FILTER_BY_MANUFACTURER_DATA -> FilterByManufacturerDataScanCallback(
                bleDeviceType = bleDeviceType,
                producerScope = this
            )
            ScanCallbackType.DEFAULT -> DefaultScanCallback(producerScope = this)
            ScanCallbackType.AUTO_SCAN_ONBOARDED_CAR_PRO_DIFFUSERS -> {
                AutoScanOnboardedCarProDiffusersCallback(
                    producerScope = this
                )
            }
            // Fallback when no callback type is set: NONE scans unfiltered, and any other device
            // type X filters by manufacturer data for X. So the defaults (null, NONE) give
            // DefaultScanCallback.
            null -> {
                when (bleDeviceType) {
                    BLEDeviceType.NONE -> DefaultScanCallback(producerScope = this)
                    else -> FilterByManufacturerDataScanCallback(
                        bleDeviceType = bleDeviceType,
                        producerScope = this
                    )
                }
            }
        }
        val permissionState = context.checkBLEPermissions()
        // The scan starts only when the check reports NONE. Otherwise one Error carrying the state
        // from the check is sent, and the channel stays open, so the collector keeps waiting until
        // it cancels.
        if (context.checkBLEPermissions() == BLEConnectivityErrorState.NONE) {
            // The auto-scan type skips these debug logs; the scan or the error path runs the same
            // way.
            if (scanCallbackType != ScanCallbackType.AUTO_SCAN_ONBOARDED_CAR_PRO_DIFFUSERS) {
                Timber.d(
                    loggable = this@BLEScanner,
                    message = "Scanning for BLE devices",
                )
            }
            bleScanner.startScan(filters, scanSettings, customScanCallback)
        } else {
            if (scanCallbackType != ScanCallbackType.AUTO_SCAN_ONBOARDED_CAR_PRO_DIFFUSERS) {
                Timber.d(
                    loggable = this@BLEScanner,
                    message = "Scanning for BLE devices encountered as error",
                )
            }
            trySend(
                element = ScanResponse.Error(
                    errorState = permissionState
                )
            )
        }
        // Suspends until the collector cancels or the channel closes. `stopScan` is called only
        // while the adapter reports STATE_ON, so no stop call is made after Bluetooth has been
        // switched off.
        awaitClose {
            if (bleAdapter.state == BluetoothAdapter.STATE_ON) {
                bleScanner?.let {
                    Timber.d(
                        loggable = this@BLEScanner,
                        message = "Stop scanning for BLE devices",
                    )
                    it.stopScan(customScanCallback)
                }
            }
        }
    }.flowOn(dispatcher)

    /**
     * Error carries either the permission-check state or UNKNOWN_ERROR from `onScanFailed`.
     * Success wraps the unmodified platform ScanResult.
     */
    sealed interface ScanResponse {
        data class Error(val errorState: BLEConnectivityErrorState) : ScanResponse
        data class Success(val scanResult: ScanResult) : ScanResponse
    }


    /**
     * Only `context` is in the primary constructor, so the generated equals and copy ignore the
     * var options. Defaults mean no filters, default ScanSettings, NONE, IO and no callback type.
     */
    data class Builder(
        val context: Context,
    ) {
        var filters: List<ScanFilter> = emptyList()
        var scanSettings: ScanSettings = ScanSettings.Builder().build()
        var bleDeviceType: BLEDeviceType = BLEDeviceType.NONE
        var dispatcher: CoroutineDispatcher = LocalDispatchers.IO
        var scanCallbackType: ScanCallbackType? = null

        fun build() = BLEScanner(this)
    }

    companion object {
        /**
         * Example: `build(context) { bleDeviceType = X }` leaves the callback type null, which
         * selects the manufacturer-data callback for X.
         */
        fun build(context: Context, block: Builder.() -> Unit) = Builder(context).apply(block).build()
    }

    /**
     * Default callback
     */
    class DefaultScanCallback(
        private val producerScope: ProducerScope<ScanResponse>,
    ) : ScanCallback() {
        /**
         * Limits the debug log to the first result per callback instance. Results are emitted
         * whatever this flag holds.
         */
        private var wasAlreadySomeDiffuserFound: Boolean = false

        /**
         * The error code is not inspected: every failure becomes UNKNOWN_ERROR. The channel is not
         * closed, so the collector keeps receiving.
         */
        override fun onScanFailed(errorCode: Int) {
            Timber.w(
                domain = Domain.BLEAPI,
                fileName = "BLEScanner",
                message = "Scanning BLE device onFailure",
            )
            producerScope.trySend(
                element = ScanResponse.Error(
                    errorState = BLEConnectivityErrorState.UNKNOWN_ERROR
                )
            )
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (!wasAlreadySomeDiffuserFound) {
                Timber.d(
                    domain = Domain.BLEAPI,
                    fileName = "BLEScanner",
                    message = "Scanning BLE device onSuccess [CustomScanCallback]",
                )
                wasAlreadySomeDiffuserFound = true
            }

            // Results without a scan record are dropped; all others are emitted unfiltered.
            result?.scanRecord?.let {
                producerScope.trySend(
                    element = ScanResponse.Success(
                        scanResult = result
                    )
                )
            }
        }

    }

    /**
     * Callback that fitlers by manufacturer data
     */
    class FilterByManufacturerDataScanCallback(
        private val bleDeviceType: BLEDeviceType,
        private val producerScope: ProducerScope<ScanResponse>,
    ) : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            Timber.w(
                domain = Domain.BLEAPI,
                fileName = "BLEScanner",
                message = "Scanning BLE device onFailure [FilterByManufacturerDataScanCallback]",
            )
            producerScope.trySend(
                element = ScanResponse.Error(
                    errorState = BLEConnectivityErrorState.UNKNOWN_ERROR
                )
            )
        }

        /**
         * Logs every incoming result before any filtering, including ones that are dropped.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            Timber.d(
                domain = Domain.BLEAPI,
                fileName = "BLEScanner",
                message = "Scanning BLE device onSuccess [FilterByManufacturerDataScanCallback]",
            )

            val scanRecord = result?.scanRecord
            // Emits only when the device type is not NONE, the record exists, the parsed record is
            // valid, and its model maps to the configured type. With NONE, each result logs a
            // warning and nothing is emitted. A null record with a real device type is dropped
            // without a log.
            if (bleDeviceType != NONE && scanRecord != null) {
                val parsedScanRecord = ScanRecordParser.parse(scanRecord)

                if (parsedScanRecord.isValid() && parsedScanRecord.model().getBLEDeviceType() == bleDeviceType) {
                    producerScope.trySend(
                        element = ScanResponse.Success(
                            scanResult = result
                        )
                    )
                }
            } else if (bleDeviceType == NONE) {
                Timber.w(
                    domain = Domain.BLEAPI,
                    fileName = "BLEScanner",
                    message = "Scanning BLE device - BLEDeviceType.NONE provided as BLE device type. [FilterByManufacturerDataScanCallback]",
                )
            }
        }
    }

    /**
     * Callback that only passes scan results of Car Pro diffusers.
     */
    class AutoScanOnboardedCarProDiffusersCallback(
        private val producerScope: ProducerScope<ScanResponse>,
    ) : ScanCallback() {

        override fun onScanFailed(errorCode: Int) {
            Timber.w(
                domain = Domain.BLEAPI,
                fileName = "BLEScanner",
                message = "Scanning BLE device onFailure",
            )
            producerScope.trySend(
                element = ScanResponse.Error(
                    errorState = BLEConnectivityErrorState.UNKNOWN_ERROR
                )
            )
        }

        /**
         * Unlike the manufacturer-data callback, this one skips the `isValid()` check and compares
         * only the parsed model against one DiffuserModel constant.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            val scanRecord = result?.scanRecord
            scanRecord?.let {
                val diffuserModel = ScanRecordParser.parse(it).model()
                // Only this model is logged and emitted; any other model, or a result without a
                // scan record, is silently dropped.
                if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
                    Timber.d(
                        domain = Domain.BLEAPI,
                        fileName = "BLEScanner",
                        message = "Scanning BLE device onSuccess [AutoScanOnboardedCarProDiffusersCallback]"
                    )

                    producerScope.trySend(
                        element = ScanResponse.Success(
                            scanResult = result
                        )
                    )
                }
            }
        }
    }
}
