/*
 * Scans over Bluetooth LE for devices advertising any of three service UUIDs and streams a running
 * split of the devices found into onboarded and non-onboarded lists. executeUseCase gets a scanner
 * from buildScanner and collects its results under a timeout. It parses each scan record to pick
 * the set a device belongs to, and emits a fresh snapshot of both lists whenever that changes a
 * set. A scanner error is logged and rethrown as a BluetoothScanException, while reaching the
 * timeout ends the flow normally; the work runs on the IO dispatcher.
 */
package unnamed

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.daldevio.autodetect.entity.exception.BluetoothScanException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.bleapi.base.BLEScanner
import com.daldevio.bleapi.base.ScanCallbackType
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withTimeout

/** Scan for compatible BLE diffusers. */
class BleDiffusersScanUseCase(private val context: Context) :
    FlowUseCase<
        BleDiffusersScanUseCase.ScanRequestValues,
        BleDiffusersScanUseCase.ScanResponseValues
    >(),
    Loggable {

    // Default scan duration of 5000 ms, used only when no request values are passed.
    private val timeoutMillis: Long = 5.seconds.inWholeMilliseconds

    override val domain: Domain = Domain.AUTODETECT

    override val fileName: String = "ScanAllBleDiffusersUseCase"

    /** Scan for compatible BLE diffusers. */
    override fun executeUseCase(requestValues: ScanRequestValues?): Flow<ScanResponseValues> = flow {
        // With null requestValues, both settings fall back: a 5000 ms timeout and the balanced
        // scan mode.
        val timeoutMillis = requestValues?.timeoutMillis ?: this@BleDiffusersScanUseCase.timeoutMillis
        val lowLatency = requestValues?.lowLatency ?: false

        // Both sets are local to each collection of the flow, so every scan starts empty.
        val onboardedDiffusers = mutableSetOf<ScannedDevice>()
        val nonOnboardedDiffusers = mutableSetOf<ScannedDevice>()

        try {
            // withTimeout cancels the collection after timeoutMillis, and the
            // TimeoutCancellationException caught below turns that into normal completion rather
            // than a failure.
            withTimeout(timeoutMillis) {
                buildScanner(lowLatency).results.collect { response ->
                    when (response) {
                        is BLEScanner.ScanResponse.Success -> {
                            // Results without a scan record are skipped, which also keeps the
                            // non-null assertion in toDiffuser from failing.
                            response.scanResult.scanRecord?.let {
                                val diffuser = response.scanResult.toDiffuser()

                                // The record is parsed here to choose the set, and toDiffuser
                                // parses it again to fill the device fields.
                                if (ScanRecordParser.parse(it).isOnboarded) {
                                    // A snapshot is emitted only when add returns true, meaning no
                                    // equal device was in the set yet. For example, a device first
                                    // seen as non-onboarded and later seen as onboarded is added
                                    // here and removed from the other set, so the next snapshot
                                    // lists it only as onboarded.
                                    if (onboardedDiffusers.add(diffuser)) {
                                        nonOnboardedDiffusers.remove(diffuser)
                                        // toList copies each set, so an emitted snapshot does not
                                        // change as the sets grow later.
                                        emit(
                                            ScanResponseValues(
                                                onboardedDiffusers.toList(),
                                                nonOnboardedDiffusers.toList()
                                            )
                                        )
                                    }
                                } else {
                                    if (nonOnboardedDiffusers.add(diffuser)) {
                                        onboardedDiffusers.remove(diffuser)
                                        emit(
                                            ScanResponseValues(
                                                onboardedDiffusers.toList(),
                                                nonOnboardedDiffusers.toList()
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        is BLEScanner.ScanResponse.Error -> {
                            // The error is logged before it is thrown.
                            AppLogger2.w(
                                this@BleDiffusersScanUseCase,
                                "BLE scanning error: ${response.errorState}"
                            )
                            // This exception is not a TimeoutCancellationException, so it escapes
                            // the catch below and fails the flow.
                            throw BluetoothScanException(
                                response.errorState,
                                "Error in Bluetooth scanning."
                            )
                        }
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // the scan ends when the timeout elapses
        }
    }.flowOn(LocalDispatchers.IO)

    // The flag chooses the scan mode: true gives low latency and false gives balanced. A device
    // that advertises any one of the three service UUIDs passes the filters.
    fun buildScanner(useLowLatencyScan: Boolean): BLEScanner {
        val feitianFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid.fromString("effc7a09-9889-44b0-a80b-1ee079591945"))
            .build()

        val plandemicCentraFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid.fromString("9b2dbc93-928b-430e-9434-12c06001485c"))
            .build()

        val z3FgFilter = ScanFilter.Builder()
            .setServiceUuid(ParcelUuid.fromString("0000FFFF-0000-1000-8000-00805F9B34FB"))
            .build()

        // The filters in this list are alternatives, so a device matching any one of them is
        // reported.
        val scanFilters = listOf(
            feitianFilter,
            plandemicCentraFilter,
            z3FgFilter
        )

        val scanMode = if (useLowLatencyScan) {
            ScanSettings.SCAN_MODE_LOW_LATENCY
        } else {
            ScanSettings.SCAN_MODE_BALANCED
        }

        return BLEScanner.build(context) {
            setFilters(scanFilters)
            setScanSettings(ScanSettings.Builder().setScanMode(scanMode).build())
            setScanCallbackType(ScanCallbackType.DEFAULT)
        }
    }

    private fun ScanResult.toDiffuser(): ScannedDevice {
        // The non-null assertion relies on the caller checking scanRecord first, as executeUseCase
        // does. A device with no reported name gets "Unknown Device".
        val parsed = ScanRecordParser.parse(scanRecord!!)

        return ScannedDevice(
            name = device.name ?: "Unknown Device",
            rssi = rssi,
            macAddress = device.address,
            diffuserModel = parsed.diffuserModel,
            type = parsed.type.typeCode,
            firmwareVersion = parsed.firmwareVersion
        )
    }

    /**
     * Request values for starting a scan for bluetooth diffuser peripherals.
     *
     * [timeoutMillis] The timeout duration for the scanner, in milliseconds. Without request
     * values, 5 seconds is used.
     *
     * [lowLatency] Whether to use a low latency or a balanced scan mode. Without request values,
     * this is false.
     */
    @Suppress("WeakerAccess")
    class ScanRequestValues(
        @get:Suppress("WeakerAccess")
        val timeoutMillis: Long,
        val lowLatency: Boolean,
    ) : UseCase.RequestValues

    /** Response containing all known diffusers. */
    class ScanResponseValues(
        val onboardedDiffusers: List<ScannedDevice>,
        val nonOnboardedDiffusers: List<ScannedDevice>
    ) : UseCase.ResponseValues
}
