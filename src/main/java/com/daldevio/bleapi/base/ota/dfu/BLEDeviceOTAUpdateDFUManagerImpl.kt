/*
 * Runs a firmware update over DFU: performOta stores the state provider and launches a coroutine
 * that scans up to 5000 ms for a device advertising the given name. On a successful scan response
 * the device becomes the target, this object registers as progress listener and the DFU service is
 * started with the zip URI; the returned controller is kept so a later error can abort it.
 * Progress, completion and errors from the DFU library are forwarded to the stored provider, and
 * errors also reset the run state and unregister the listener. A scan timeout reports an error
 * only when no scan response arrived first.
 */
package com.daldevio.bleapi.base.ota.dfu

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.net.Uri
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.BLEDeviceOTAStateProvider
import com.daldevio.bleapi.base.BLEDeviceOTAUpdateManager
import com.daldevio.bleapi.base.BLEScanner
import com.daldevio.bleapi.base.entities.BLEOTAUpdateDFUTargetDiffuser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import org.koin.core.component.KoinComponent

/**
 * Acts as its own DFU progress listener. State is per run and cleared on error or completion.
 */
internal class BLEDeviceOTAUpdateDFUManagerImpl(private val context: Context) : BLEDeviceOTAUpdateManager,
    KoinComponent,
    DfuProgressListenerAdapter() {

    /**
     * Held so stopScan can cancel the scan coroutine.
     */
    private var scanForDiffuserInOTAModeJob: Job? = null
    /**
     * Set by any scan response, Success or Error, and read on timeout so a run that already
     * reported or started is not failed again.
     */
    private var isBLEDeviceFound = false
    /**
     * Set by performOta and left in place by closeDFUOTAUpdate, so late library callbacks still
     * reach it.
     */
    private var bleDeviceOTAStateProvider: BLEDeviceOTAStateProvider? = null
    private var bleOTAUpdateDFUTargetDiffuser: BLEOTAUpdateDFUTargetDiffuser? = null
    private var dfuServiceController: DfuServiceController? = null

    private fun closeDFUOTAUpdate() {
        isBLEDeviceFound = false

        // Aborts a transfer that may still be running in the DFU service.
        dfuServiceController?.abort()
        dfuServiceController = null

        scanForDiffuserInOTAModeJob = null
        bleOTAUpdateDFUTargetDiffuser = null
    }

    private fun handleDFUOTAError(
        bleDeviceOTAUpdateDFUErrorType: BLEDeviceOTAUpdateDFUErrorType = BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS
    ){
        // State is cleared and the listener removed before the provider hears of the error.
        closeDFUOTAUpdate()

        unregisterDfuServiceListener()

        bleDeviceOTAStateProvider?.onError(bleDeviceOTAUpdateDFUErrorType)
    }

    private fun installNewFirmware(
        target: BLEOTAUpdateDFUTargetDiffuser,
        uri: Uri
    ) : DfuServiceController {
        // Keeps the bond, runs the service in the background without a notification, allows the
        // buttonless secure DFU mode and takes the firmware only from the URI, passing null for a
        // file path.
        val starter: DfuServiceInitiator = DfuServiceInitiator(target.address)
            .setKeepBond(true)
            .setDeviceName(target.name)
            .setForeground(false)
            .setDisableNotification(true)
            .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
            .setZip(uri, null)

        // The application context starts BLEDeviceOTAUpdateDFUService, and the returned controller
        // is the only handle for aborting the transfer.
        return starter.start(context.applicationContext, BLEDeviceOTAUpdateDFUService::class.java)
    }

    private fun registerDfuServiceListener() {
        // Registered with the application context, the same one used to unregister, so both calls
        // target the same listener registration.
        DfuServiceListenerHelper.registerProgressListener(context.applicationContext, this)
    }

    private fun scanForDiffuserInOTAMode(diffuserNameInOTAMode: String, otaZipFileURI: Uri) {
        scanForDiffuserInOTAModeJob = CoroutineScope(LocalDispatchers.IO).launch {
            try {
                // The limit covers the whole scan; if no response comes within 5000 ms,
                // TimeoutCancellationException lands in the catch below.
                withTimeout(5000) {
                    BLEScanner.Builder(context).apply {
                        // Only devices whose advertised name equals diffuserNameInOTAMode pass the
                        // filter.
                        filters = listOf(
                            ScanFilter.Builder().setDeviceName(diffuserNameInOTAMode).build()
                        )

                        scanSettings = ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build()
                    }.build().results.collect { scanResponse ->
                        isBLEDeviceFound = true

                        // The flag is already true here for both branches, so the timeout handler
                        // stays silent afterwards.
                        when(scanResponse) {
                            is BLEScanner.ScanResponse.Success -> {
                                bleOTAUpdateDFUTargetDiffuser = BLEOTAUpdateDFUTargetDiffuser(
                                    scanResponse.scanResult.device.address,
                                    scanResponse.scanResult.device.name
                                )

                                // Registered before the service starts so events from its first
                                // moments reach this listener.
                                registerDfuServiceListener()

                                dfuServiceController = installNewFirmware(
                                    target = bleOTAUpdateDFUTargetDiffuser!!,
                                    uri = otaZipFileURI
                                )

                                // The transfer continues in the service after this coroutine ends.
                                stopScan()
                            }
                            is BLEScanner.ScanResponse.Error -> {
                                // A scan failure is reported with the default ERROR_OTHERS.
                                handleDFUOTAError()

                                stopScan()
                            }
                        }
                    }
                }
            }catch (e: TimeoutCancellationException) {
                // No diffuser in OTA mode showed up before the scan timed out
                if(isBLEDeviceFound == false) {
                    handleDFUOTAError()

                    stopScan()
                }
            }
        }
    }

    /**
     * Suspends until the job has finished cancelling; called from inside that job, it ends the
     * collect through cancellation, which the timeout catch does not handle.
     */
    private suspend fun stopScan() {
        scanForDiffuserInOTAModeJob?.cancelAndJoin()
        scanForDiffuserInOTAModeJob = null
    }

    private fun unregisterDfuServiceListener() {
        DfuServiceListenerHelper.unregisterProgressListener(context.applicationContext, this)
    }

    override fun onDfuCompleted(deviceAddress: String) {
        // The run is over, so a later run's scan timeout reports its error again.
        isBLEDeviceFound = false
        // The provider is told first, then the listener is removed because this run will send no
        // more events.
        bleDeviceOTAStateProvider?.onOTACompleted()
        unregisterDfuServiceListener()
    }

    override fun onError(
        deviceAddress: String,
        error: Int,
        errorType: Int,
        message: String?
    ) {
        // For example, DfuBaseService.ERROR_BLUETOOTH_DISABLED becomes ERROR_BLUETOOTH_DISABLED,
        // while any other code becomes ERROR_OTHERS; errorType and message are not used.
        val bleDeviceOTAUpdateDFUMessage = when (error) {
            DfuBaseService.ERROR_DEVICE_DISCONNECTED -> BLEDeviceOTAUpdateDFUErrorType.ERROR_DEVICE_DISCONNECTED
            DfuBaseService.ERROR_BLUETOOTH_DISABLED -> BLEDeviceOTAUpdateDFUErrorType.ERROR_BLUETOOTH_DISABLED
            else -> BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS
        }

        handleDFUOTAError(bleDeviceOTAUpdateDFUMessage)
    }

    override fun onProgressChanged(
        deviceAddress: String,
        percent: Int,
        speed: Float,
        avgSpeed: Float,
        currentPart: Int,
        partsTotal: Int
    ) {
        // Only the percentage reaches the provider; speeds and part counts are dropped.
        bleDeviceOTAStateProvider?.onProgressChanged(percent)
    }

    override fun performOta(
        bleDeviceOTAStateProvider: BLEDeviceOTAStateProvider,
        diffuserNameInOTAMode: String,
        otaZipFileURI: Uri
    ) {
        // Replaces any earlier provider; the call returns at once and results arrive later through
        // the provider callbacks.
        this.bleDeviceOTAStateProvider = bleDeviceOTAStateProvider

        scanForDiffuserInOTAMode(diffuserNameInOTAMode, otaZipFileURI)
    }
}
