/*
 * Runs a time-limited Bluetooth LE scan for diffusers and streams growing snapshots of what it has
 * found, split by onboarding state. executeUseCase scans with a filtered scanner from
 * buildBLEScanner. For each advertisement it builds an entity with createScannedBleDiffuserEntity
 * and reads the onboarding flag from the decoded manufacturer data. Two sets live only for a
 * single collection of the flow, and a new snapshot is emitted whenever an entity enters either
 * set. Scan and permission failures reach the collector as BluetoothException, while the timeout
 * ends the flow normally.
 */
package com.daldevio.autodetect.usecases

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.entity.exception.BluetoothError
import com.daldevio.autodetect.entity.exception.BluetoothException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import com.daldevio.bleapi.base.BLEScanner
import com.daldevio.bleapi.base.ScanCallbackType
import com.daldevio.bluetoothbase.decoders.ManufacturerDataDecoderFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.koin.core.annotation.Factory
import timber.log.Timber

/**
 * Koin creates a new instance for each injection, and the flow holds no state between collections.
 */
@Factory
class ScanAllBleDiffusersUseCase internal constructor(
    private val context: Context
) : FlowUseCase<ScanAllBleDiffusersUseCase.ScanRequestValues, ScanAllBleDiffusersUseCase.ScanResponseValues>(), Loggable {

    override val domain: Domain = Domain.AUTODETECT
    override val fileName: String = "ScanAllBleDiffusersUseCase"

    class ScanRequestValues(
        val durationMillis: Long,
        val useLowLatencyScan: Boolean
    ) : UseCase.RequestValues

    class ScanResponseValues(
        val onboardedDiffusers: List<ScannedBleDiffuserEntity>,
        val nonOnboardedDiffusers: List<ScannedBleDiffuserEntity>
    ) : UseCase.ResponseValues

    /**
     * Used when executeUseCase receives null request values, together with balanced scan mode.
     */
    private val defaultScanDurationInMillis = 5000L

    /**
     * The model, type code and version come from the decoder chosen for the scan record, and a
     * missing device name becomes "Unknown Device".
     */
    fun createScannedBleDiffuserEntity(scanResult: ScanResult): ScannedBleDiffuserEntity {
        // The scan record must not be null, or this throws; executeUseCase calls this only after
        // its own null check.
        val scanRecord = scanResult.scanRecord!!
        val manufacturerDecoder = ManufacturerDataDecoderFactory.getDecoder(scanRecord)

        return ScannedBleDiffuserEntity(
            diffuserName = scanResult.device.name ?: "Unknown Device",
            rssi = scanResult.rssi,
            diffuserBleMacAddress = scanResult.device.address,
            diffuserModel = manufacturerDecoder.diffuserModel,
            modelTypeCode = manufacturerDecoder.deviceType.typeCode,
            diffuserVersionCode = manufacturerDecoder.deviceVersion
        )
    }

    internal fun buildBLEScanner(useLowLatencyScan: Boolean): BLEScanner {
        // Only devices advertising one of these services are reported
        val filterList = listOf(
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("effc7a09-9889-44b0-a80b-1ee079591945")).build(),
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("9b2dbc93-928b-430e-9434-12c06001485c")).build(),
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("0000FFFF-0000-1000-8000-00805F9B34FB")).build()
        )

        return with(BLEScanner.Builder(context)) {
            filters = filterList
            // Low latency reports results faster, while balanced is the mode used when the flag is
            // false or the request is null.
            scanSettings = (
                ScanSettings.Builder()
                    .setScanMode(
                        if (useLowLatencyScan) ScanSettings.SCAN_MODE_LOW_LATENCY
                        else ScanSettings.SCAN_MODE_BALANCED
                    )
                    .build()
            )
            scanCallbackType = ScanCallbackType.DEFAULT

            build()
        }
    }

    override fun executeUseCase(requestValues: ScanRequestValues?): Flow<ScanResponseValues> = flow {
        // With a null request the defaults apply, so a scan runs for 5000 ms in balanced mode.
        val durationMillis = requestValues?.durationMillis ?: defaultScanDurationInMillis
        val useLowLatencyScan = requestValues?.useLowLatencyScan ?: false

        // These are sets, so an entity equal to one already held is not stored or emitted twice.
        val onboardedDiffusers = mutableSetOf<ScannedBleDiffuserEntity>()
        val nonOnboardedDiffusers = mutableSetOf<ScannedBleDiffuserEntity>()

        try {
            withTimeout(durationMillis) {
                // withTimeout cancels this collection when the duration elapses, which stops the
                // scan, and the catch below turns that into normal completion.
                buildBLEScanner(useLowLatencyScan).results.collect { response ->
                    when (response) {
                        is BLEScanner.ScanResponse.Success -> {
                            // A result without a scan record is skipped without logging.
                            val scanRecord = response.scanResult.scanRecord ?: return@collect
                            val manufacturerData = scanRecord.manufacturerSpecificData

                            // Without manufacturer data the decoder has nothing to read, so the
                            // result is logged and dropped.
                            if (manufacturerData == null || manufacturerData.size() <= 0) {
                                Timber.w(this@ScanAllBleDiffusersUseCase, "Manufacturer data is empty in scan record.")
                                return@collect
                            }

                            val scannedDiffuserEntity = createScannedBleDiffuserEntity(response.scanResult)
                            val isOnboarded = ManufacturerDataDecoderFactory.getDecoder(scanRecord).isOnboarded
                            var hasAdded = false

                            // If an equal entity is added to one set, it is removed from the
                            // other, so an equal entity is never in both lists. For example, a
                            // diffuser first seen as not onboarded and later advertised as
                            // onboarded moves across.
                            if (isOnboarded) {
                                if (onboardedDiffusers.add(scannedDiffuserEntity)) {
                                    nonOnboardedDiffusers.remove(scannedDiffuserEntity)
                                    hasAdded = true
                                }
                            } else {
                                if (nonOnboardedDiffusers.add(scannedDiffuserEntity)) {
                                    onboardedDiffusers.remove(scannedDiffuserEntity)
                                    hasAdded = true
                                }
                            }

                            // Emit only when one of the sets has changed
                            if (hasAdded) {
                                // toList copies the sets, so emitted lists do not change as later
                                // results arrive.
                                emit(ScanResponseValues(onboardedDiffusers.toList(), nonOnboardedDiffusers.toList()))
                            }
                        }

                        is BLEScanner.ScanResponse.Error -> {
                            Timber.w(this@ScanAllBleDiffusersUseCase, "BLE scanning error: ${response.errorState}")
                            // This exception passes through the generic catch below unchanged and
                            // ends the flow.
                            throw BluetoothException(BluetoothError.ScanError(response.errorState, "Error in Bluetooth scanning"))
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // The timeout ending the scan completes the flow without an error
        } catch (e: Exception) {
            // A SecurityException, such as a missing scan permission, becomes PermissionError, and
            // other failures are wrapped as UnknownError with their message and cause.
            when (e) {
                is SecurityException -> throw BluetoothException(BluetoothError.PermissionError)
                is BluetoothException -> throw e
                else -> throw BluetoothException(BluetoothError.UnknownError("Error in Bluetooth scanning - ${e.message}", e.cause))
            }
        }
    }.flowOn(LocalDispatchers.IO)
}
