/*
 * Manages one BLE GATT connection to a device: opening it, discovering services, negotiating MTU,
 * disconnecting, running read, write and subscribe commands, streaming notifications and uploading
 * firmware over the air. Two StateFlows carry the connectivity state and the OTA status, and
 * callers observe them. GATT results arrive through BLEGATTCallback as channels
 * (onCallbackResponse, onMtuChanged) and as a flow of characteristic changes. Every GATT request
 * goes through execute, which holds one mutex and pairs the request with the next callback
 * response, so only one request is outstanding at a time. Commands launched by executeCommand run
 * in a supervisor scope and are tracked in a list, so closeGATT can cancel them before closing the
 * connection.
 */
package com.daldevio.bleapi.base

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.net.Uri
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.v
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.cbor.CBORHelper
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceCharacteristicCommunicationType
import com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEDeviceNotifyCommandInfo
import com.daldevio.bleapi.base.entities.BLEDeviceWriteCommandInfo
import com.daldevio.bleapi.base.entities.BLEDeviceWriteNotifyCommandInfo
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.entities.Message
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.exception.BLEDiffuserCommunicationException
import com.daldevio.bleapi.base.entities.exception.OutOfOrderGattCallbackException
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import com.daldevio.bleapi.base.utility.BLELog
import com.daldevio.bleapi.base.utility.Constants
import com.daldevio.bleapi.base.utility.GattStatus
import com.daldevio.bleapi.base.utility.LogMessage
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.base.utility.detail
import com.daldevio.bleapi.base.utility.getBLEAdapter
import com.daldevio.bleapi.base.utility.getBLEManager
import com.daldevio.bleapi.base.utility.subscribable
import com.daldevio.bleapi.base.utility.writable
import com.daldevio.bleapi.car.services.SetOTAModeCommandInfo
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlin.system.measureTimeMillis
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Lint's missing-permission warning is silenced for the whole class. connect and executeCommand
 * check permissions at run time through checkBLEPermissions before they open GATT or launch a
 * command.
 */
@SuppressLint("MissingPermission")
class BLEDeviceManagerImpl(private val context: Context) : BLEDeviceManager,
    BLEDeviceConnectivityStateProvider, BLEDeviceOTAStateProvider, Loggable, KoinComponent {

    /**
     * Built with this manager. Its channels and flows are the only route by which connection, MTU,
     * descriptor, read, write and notification results reach the methods below.
     */
    private val callback: BLEGATTCallback = BLEGATTCallback(this)
    /**
     * Set by connect and cleared by closeGATT. The command methods do not use it; they use the
     * gatt carried in the Connected state passed to them.
     */
    private var gatt: BluetoothGatt? = null
    /**
     * Resolved lazily by Koin on first use. write uses it to split encoded commands into
     * fragments, and acquire uses it to fold incoming fragments into messages.
     */
    private val bleDeviceDataProcessor: BLEDeviceDataProcessor by inject()

    /**
     * Encodes the command object of every write before fragmentation.
     */
    internal val cborHelper: CBORHelper by inject()
    private val bleDeviceOTAUpdateManager: BLEDeviceOTAUpdateManager by inject()

    /**
     * Starts as Discovered. connect waits for the callback to move it off Discovered, and
     * closeGATT always sets it back to Discovered.
     */
    private val _deviceConnectivityState: MutableStateFlow<BLEDeviceConnectivityState> =
        MutableStateFlow(BLEDeviceConnectivityState.Discovered)
    /**
     * executeCommand moves it to Started, performOta and onProgressChanged to Progress,
     * onOTACompleted to Reconnect, and onError to Error. closeGATT resets it to None unless it
     * holds Reconnect.
     */
    private val _bleDeviceOTAUpdateState: MutableStateFlow<OTAStatus> =
        MutableStateFlow(OTAStatus.None)
    /**
     * Its loggable is the tag for every structured LogMessage logged by this class.
     */
    internal val bleLog = BLELog(this)

    /**
     * Held by execute around each request and its response, so GATT operations from concurrent
     * commands run one after another.
     */
    private val lock = Mutex()
    /**
     * Wall-clock milliseconds at which the last execute call received its response, set whether or
     * not the response had the expected type.
     */
    private var lastOpTimestamp: AtomicLong = AtomicLong(0L)


    override val domain: Domain = Domain.BLEAPI
    override val fileName: String = "BLEDeviceManagerImpl"
    /**
     * Read-only view of the mutable flow, so only this class and updateBLEDeviceConnectivityState
     * change the state.
     */
    override val deviceConnectivityState: StateFlow<BLEDeviceConnectivityState>
        get() = _deviceConnectivityState
    override val bleDeviceOTAUpdateState: StateFlow<OTAStatus>
        get() = _bleDeviceOTAUpdateState
    /**
     * Holds only the newest job launched by executeCommand, because each launch overwrites it.
     * Older jobs are reachable only through bleCommandExecutionJobsList.
     */
    private var bleCommandExecutionJob: Job? = null
    /**
     * A SupervisorJob, so a failing command does not cancel its sibling commands or the scope
     * itself.
     */
    private val commandsParentJob = SupervisorJob()
    private val bleCommandsScope =
        CoroutineScope(commandsParentJob + LocalDispatchers.IO)
    /**
     * Live command jobs. Every access is synchronized on the list itself, and each job removes
     * itself when it completes.
     */
    private var bleCommandExecutionJobsList = mutableListOf<Job>()
    /**
     * Set by outside callers and cancelled only by cancelOTAUpdateProcess.
     */
    private var otaBLECommandExecutionJob: Job? = null

    /**
     * Makes a nested or repeated call to closeGATT return at once while a teardown is already
     * running. onError, for example, calls closeGATT.
     */
    private var isClosingGattAncCancellingJobs = false
    /**
     * Shared eagerly, so characteristic changes are collected from construction even with no
     * subscriber. Because shareIn replays nothing by default, a collector sees only changes that
     * arrive after it starts.
     */
    private val _notifications = callback.onCharacteristicChanged.shareIn(
        CoroutineScope(Dispatchers.IO), SharingStarted.Eagerly
    )


    /**
     * Calls the hidden refresh method on BluetoothGatt through reflection. It does nothing when no
     * gatt is open, and any failure, such as the method not being found, is only logged.
     */
    override fun tryRefreshGatt() {
        try {
            gatt?.let {
                val localMethod = it.javaClass.getMethod("refresh")

                val result: Boolean = localMethod.invoke(it) as Boolean
                Timber.d(this, "BLE refreshed GATT.")
            }
        } catch (exception: Exception) {
            Timber.w(this, "BLE error during refresh of GATT")
        }
    }

    /**
     * Applies the caller's transform atomically through update, so concurrent updates from the
     * callback and from this class are not lost.
     */
    override fun updateBLEDeviceConnectivityState(state: (BLEDeviceConnectivityState) -> BLEDeviceConnectivityState) = _deviceConnectivityState.update { state(it) }
    /**
     * The teardown order is: cancel the tracked command jobs, then the newest job, then close
     * GATT, and finally reset both state flows.
     */
    override fun closeGATT() {
        if (isClosingGattAncCancellingJobs) return
        isClosingGattAncCancellingJobs = true
        // When neither a gatt nor a command job exists, the cancel and close steps are skipped,
        // but the state resets below still run.
        if (gatt != null || bleCommandExecutionJob != null) {
            synchronized(bleCommandExecutionJobsList) {
                // Iterates over a copy. cancel can run a job's completion handler on this same
                // thread, and that handler removes the job from the list inside the same reentrant
                // lock.
                bleCommandExecutionJobsList.toList().forEach { job ->
                    runCatching {
                        // Exceptions thrown during cancellation are swallowed, so one job cannot
                        // stop the others from being cancelled.
                        if (job.isActive) job.cancel()
                    }
                }
            }
            bleCommandExecutionJob?.cancel()
            bleCommandExecutionJob = null
            gatt?.close()
            gatt = null
        }
        // Runs even when nothing was open, so closeGATT always leaves the state Discovered and OTA
        // None, or Reconnect after an update: the screens close the link to connect again, and
        // take that connection as the update's end only while Reconnect stands.
        _deviceConnectivityState.update { BLEDeviceConnectivityState.Discovered }
        _bleDeviceOTAUpdateState.update { if (it is OTAStatus.Reconnect) it else OTAStatus.None }
        // Cleared at the end so the next closeGATT call runs the full teardown again.
        isClosingGattAncCancellingJobs = false
    }

    /**
     * Suspends through four steps: connect, wait for the state to leave Discovered, discover
     * services, and negotiate MTU. None of these steps has its own timeout. It returns true only
     * if the state is Connected once the MTU result arrives.
     */
    override suspend fun connect(bleDeviceAddress: BLEDeviceAddress): Boolean {
        val bleAdapter = context.getBLEAdapter()
        // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
        // permission check happens.
        val device: BluetoothDevice = bleAdapter.getRemoteDevice(bleDeviceAddress.value)
        val bleError = context.checkBLEPermissions()
        // Forgets the jobs of an earlier connection without cancelling them.
        synchronized(bleCommandExecutionJobsList) { bleCommandExecutionJobsList.clear() }
        if (bleError != BLEConnectivityErrorState.NONE) {
            Timber.w(this, "BLE connection error")
            _deviceConnectivityState.update { BLEDeviceConnectivityState.Error(bleError) }
            // Always returns false here, because the state was just set to Error.
            return deviceConnectivityState.value is BLEDeviceConnectivityState.Connected
        }

        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Connecting to BLE device"
                detail("address", bleDeviceAddress.value)
            }.build(),
            null
        )

        // Open GATT connection
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)

        // Discover GATT Services
        Timber.d(this, "Discovering BLE device services")
        // Wait for the connection state to move on from [Discovered]
        _deviceConnectivityState.first { it !is BLEDeviceConnectivityState.Discovered }
        // Discovery starts only after the callback has moved the state off Discovered. A failed
        // connection also moves it, so discovery runs in that case too.
        gatt?.discoverServices()
        // Takes the next callback response of any type as the signal that discovery finished, then
        // reads gatt.services.
        callback.onCallbackResponse.receive()

        // May be null or empty if discovery found nothing. The log then simply lists no services.
        val services = gatt?.services
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Discovered Services"
                services?.forEach { service -> detail(service) }
            }.build(),
            null
        )

        // Negotiate MTU
        gatt?.requestMtu(517)
        // Waits for the MTU callback and only logs the negotiated value and status. The mtu stored
        // in the Connected state is supplied elsewhere.
        val (_, mtu, status) = callback.onMtuChanged.receive()

        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Received MTU"
                detail("status", status.toString())
                detail("mtu", mtu)
            }.build(),
            null
        )

        // Reports whether the callback has published Connected by now. A later Error or
        // Disconnected makes this false.
        return (deviceConnectivityState.value is BLEDeviceConnectivityState.Connected)
    }

    /**
     * The timeout in milliseconds covers the whole sequence: wait for Connected, call disconnect,
     * read the callback response, then wait for Disconnected. If the response is not a
     * connection-state change, the state becomes Error and the final wait usually runs out the
     * timeout. In that case the method returns false.
     */
    override suspend fun disconnect(timeout: Long): Boolean {
        val result = withTimeoutOrNull(timeout) {
            // Suspends until some Connected state is published, and this wait also counts against
            // the timeout.
            val connectionState = _deviceConnectivityState
                .filterIsInstance<BLEDeviceConnectivityState.Connected>()
                .first()
            // Disconnects through the gatt held in the state, not through the gatt field. The
            // field stays set until closeGATT.
            connectionState.gatt.disconnect()

            // Expects the next callback response to be OnConnectionStateChange. Any other type
            // reaches the ClassCastException branch below and is dropped.
            val gattResponse = callback.onCallbackResponse.receive()
                try {
                    val connectionState = (gattResponse as BLEGATTCallbackResponse.OnConnectionStateChange)
                    // Publishes whatever new state the callback reported, which may or may not be
                    // Disconnected.
                    _deviceConnectivityState.update { connectionState.newConnectionState }
                } catch (e: TimeoutCancellationException) {
                    Timber.e(this@BLEDeviceManagerImpl, "BLE Disconnection timed out.", e)

                    _deviceConnectivityState.value =
                        BLEDeviceConnectivityState.Error(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
                } catch (e: CancellationException) {
                    Timber.e(this@BLEDeviceManagerImpl, "BLE Disconnection Cancelled.", e)
                    _deviceConnectivityState.value =
                        BLEDeviceConnectivityState.Error(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
                } catch (e: ClassCastException) {
                    Timber.e(
                        this@BLEDeviceManagerImpl,
                        "Received different response while disconnecting from BLE device.",
                        e
                    )
                    _deviceConnectivityState.value =
                        BLEDeviceConnectivityState.Error(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
                }

            // Completes only when a Disconnected state is observed. Its value is what makes result
            // non-null.
            _deviceConnectivityState
                .filterIsInstance<BLEDeviceConnectivityState.Disconnected>()
                .first()
        }
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Disconnect Attempt ${_deviceConnectivityState.value}"
                detail("success", result != null)
            }.build(),
            null
        )
        // If we did not receive confirmation of our disconnect BLE state, check for permission errors.
        if (result == null) {
            val bleError = context.checkBLEPermissions()
            if (context.checkBLEPermissions() != BLEConnectivityErrorState.NONE) _deviceConnectivityState.update { BLEDeviceConnectivityState.Error(bleError) }
        }

        return result != null
    }

    /**
     * Overwrites the field without cancelling the previous job.
     */
    override fun setBleCommandExecutionJob(bleCommandExecutionJob: Job?) {
        this.bleCommandExecutionJob = bleCommandExecutionJob
    }

    override fun getBleCommandExecutionJob(): Job? = bleCommandExecutionJob

    override fun setOtaBLECommandExecutionJob(otaBLECommandExecutionJob: Job?) {
        this.otaBLECommandExecutionJob = otaBLECommandExecutionJob
    }

    override fun getOtaBLECommandExecutionJob(): Job? {
        return otaBLECommandExecutionJob
    }

    /**
     * Does not suspend. It checks permissions, launches the command in bleCommandsScope and
     * returns at once. An unsupported characteristic throws BLEDiffuserCommunicationException to
     * the caller synchronously. The command info must be the subclass matching its communication
     * type, or the cast throws ClassCastException.
     */
    override fun executeCommand(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        bleDeviceCommandInfo: BLEDeviceCommunicationInfo,
    ) {
        // Check for BLE errors before executing the command.
        val bleError = context.checkBLEPermissions()
        if (bleError == BLEConnectivityErrorState.NONE) {
            // If no errors, continue with the communication based on the operation being
            // executed
            Timber.d(this, "Executing BLE communication for command: $bleDeviceCommandInfo")
            // READ launches nothing, and the method still reaches the OTA check below.
            when (bleDeviceCommandInfo.bleDeviceCharacteristicCommunicationType) {
                BLEDeviceCharacteristicCommunicationType.READ -> {
                }

                BLEDeviceCharacteristicCommunicationType.WRITE -> {
                    // The command characteristic must yield a non-null writable() value, or
                    // nothing is launched.
                    val emptyCharacteristic =
                        (bleDeviceCommandInfo as BLEDeviceWriteCommandInfo).bleDeviceCommandCharacteristicInfo.characteristic.writable()
                            ?: throw BLEDiffuserCommunicationException("Write Type not supported for command: $bleDeviceCommandInfo")

                    setBleCommandExecutionJob(launchBleCommandJob {
                        try {
                            // Fragments are sized with a fixed 19 instead of the mtu held in the
                            // Connected state.
                            write(
                                bleDeviceConnectivityState,
                                emptyCharacteristic,
                                bleDeviceCommandInfo.commandRequest,
                                19
                            )
                        } catch (exception: Exception) {
                            // A CancellationException means the command's job was cancelled
                            if (exception is CancellationException) {
                                Timber.d(
                                    this,
                                    "BLE executeCommand[write] - CancellationException [${
                                        bleDeviceCommandInfo.commandRequest
                                    }]"
                                )
                            }
                            // Failures other than cancellation mark the state
                            // Error(UNKNOWN_ERROR). A state already reset to Discovered or
                            // Disconnected, for example by closeGATT, is kept. Because every
                            // exception is caught here, none reaches the supervisor.
                            if (exception !is CancellationException && deviceConnectivityState.value !is BLEDeviceConnectivityState.Discovered && deviceConnectivityState.value !is BLEDeviceConnectivityState.Disconnected) {
                                _deviceConnectivityState.update { BLEDeviceConnectivityState.Error(BLEConnectivityErrorState.UNKNOWN_ERROR) }
                            }
                        }
                    })

                }

                BLEDeviceCharacteristicCommunicationType.NOTIFY -> {
                    val subscribableCharacteristic =
                        (bleDeviceCommandInfo as BLEDeviceNotifyCommandInfo).bleDeviceNotifyCharacteristicInfo.characteristic.subscribable()
                            ?: throw BLEDiffuserCommunicationException("Notify Type not supported for command: $bleDeviceCommandInfo")

                    setBleCommandExecutionJob(launchBleCommandJob {
                        try {
                            // Finishes when the descriptor-write callback for the subscription
                            // arrives.
                            subscribe(bleDeviceConnectivityState, subscribableCharacteristic)
                        } catch (exception: Exception) {
                            // A CancellationException means the command's job was cancelled
                            if (exception is CancellationException) {
                                Timber.d(this, "BLE executeCommand[notify] - CancellationException")
                            }
                            if (exception !is CancellationException && deviceConnectivityState.value !is BLEDeviceConnectivityState.Discovered && deviceConnectivityState.value !is BLEDeviceConnectivityState.Disconnected) {
                                _deviceConnectivityState.update { BLEDeviceConnectivityState.Error(BLEConnectivityErrorState.UNKNOWN_ERROR) }
                            }
                        }
                    })

                }

                BLEDeviceCharacteristicCommunicationType.WRITE_NOTIFY -> {
                    // Uses two characteristics: the response characteristic to subscribe to and
                    // the command characteristic to write to. Each must support its operation.
                    val notifyCommandInfo = bleDeviceCommandInfo as BLEDeviceWriteNotifyCommandInfo
                    val subscribableCharacteristic =
                        notifyCommandInfo.bleDeviceResponseCharacteristicInfo.characteristic.subscribable()
                            ?: throw BLEDiffuserCommunicationException("Notify Type not supported for command: $bleDeviceCommandInfo")

                    val writableCharacteristic =
                        notifyCommandInfo.bleDeviceCommandCharacteristicInfo.characteristic.writable()
                            ?: throw BLEDiffuserCommunicationException("Write Type not supported for command: $bleDeviceCommandInfo")

                    setBleCommandExecutionJob(launchBleCommandJob
                    {
                        try {
                            // Subscribes first and writes second, so notifications that answer the
                            // command are already enabled when it is sent. The write also uses a
                            // fragment size of 19.
                            subscribeWrite(
                                bleDeviceConnectivityState,
                                subscribableCharacteristic, writableCharacteristic,
                                notifyCommandInfo.commandRequest,
                                19
                            )
                        } catch (exception: Exception) {
                            // A CancellationException means the command's job was cancelled
                            if (exception is CancellationException) {
                                Timber.d(
                                    this,
                                    "BLE executeCommand[write-notify] - CancellationException [${
                                        (notifyCommandInfo.commandRequest)
                                    }]"
                                )
                            }
                            if (exception !is CancellationException && deviceConnectivityState.value !is BLEDeviceConnectivityState.Discovered && deviceConnectivityState.value !is BLEDeviceConnectivityState.Disconnected) {
                                _deviceConnectivityState.update { BLEDeviceConnectivityState.Error(BLEConnectivityErrorState.UNKNOWN_ERROR) }
                            }
                        }
                    })
                }
            }

        } else {
            // A permission error launches nothing and publishes Error with that reason.
            Timber.w(this, "BLE communication error")
            _deviceConnectivityState.update { BLEDeviceConnectivityState.Error(bleError) }

        }

        // Runs after either branch; the OTA state becomes Started only when permissions were granted.
        when (bleDeviceCommandInfo) {
            is SetOTAModeCommandInfo -> {
                // Set right after the launch, not after the write finishes, so Started can be
                // observed while the command is still running.
                if (bleError == BLEConnectivityErrorState.NONE) {
                    _bleDeviceOTAUpdateState.update { OTAStatus.Started }
                }
            }
        }
    }


    /**
     * Every launched job is tracked until it completes, so closeGATT can cancel any command still
     * running.
     */
    private fun launchBleCommandJob(jobBlock: suspend () -> Unit): Job {
        val job = bleCommandsScope.launch { jobBlock() }
        // The completion handler takes the same lock as closeGATT's loop, so removal never races
        // with the iteration there.
        job.invokeOnCompletion {
            synchronized(bleCommandExecutionJobsList) {
                bleCommandExecutionJobsList.remove(job)
            }
        }
        synchronized(bleCommandExecutionJobsList) {
            bleCommandExecutionJobsList.add(job)
        }
        return job
    }

    /**
     * Returns the matching OnCharacteristicRead. Any other response type raises
     * OutOfOrderGattCallbackException.
     */
    @Throws(OutOfOrderGattCallbackException::class)
    override suspend fun read(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Readable,
        dispatcher: CoroutineDispatcher,
    ): BLEGATTCallbackResponse =
        bleDeviceConnectivityState.gatt.execute<BLEGATTCallbackResponse.OnCharacteristicRead>(dispatcher) {
            readCharacteristic(it, characteristic, this@BLEDeviceManagerImpl)
        }

    // Runs a GATT operation under the lock and waits for its matching callback response.
    @Throws(OutOfOrderGattCallbackException::class)
    private suspend inline fun <reified T> BluetoothGatt.execute(
        dispatcher: CoroutineDispatcher,
        crossinline action: (BluetoothGatt) -> Boolean
    ): T =
        lock.withLock {
            // Every GATT request waits 75 ms while holding the lock, so consecutive requests start
            // at least 75 ms apart.
            delay(75)
            // The Boolean the platform call returns is ignored, and the code always waits for a
            // callback afterwards.
            withContext(dispatcher) { action(this@execute) }
            // The next response is taken from the channel whatever its type. A response of the
            // wrong type is consumed and lost, and turns into null here.
            val response = callback.onCallbackResponse.receive() as? T
            // Updated even when the response had the wrong type.
            lastOpTimestamp.set(System.currentTimeMillis())
            // Throws after the lock is released, because withLock releases on exit.
            response ?: throw OutOfOrderGattCallbackException()
        }


    /**
     * Subscribing counts as done when the OnDescriptorWrite callback arrives. Any other response
     * type raises OutOfOrderGattCallbackException.
     */
    override suspend fun subscribe(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Subscribable,
        dispatcher: CoroutineDispatcher,
    ): BLEGATTCallbackResponse =
        bleDeviceConnectivityState.gatt.execute<BLEGATTCallbackResponse.OnDescriptorWrite>(dispatcher) { gattClient ->
            subscribeCharacteristic(gattClient, characteristic, this@BLEDeviceManagerImpl)
        }


    /**
     * Defaults the fragment size to the mtu in the Connected state, but executeCommand passes 19
     * explicitly.
     */
    private suspend fun subscribeWrite(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        subscribable: BLEDeviceInteractionCharacteristic.Subscribable,
        writable: BLEDeviceInteractionCharacteristic.Writable.Empty,
        data: Any,
        mtu: Int = bleDeviceConnectivityState.mtu,
    ): Unit {
        // Runs inside the caller's job, so a subscription failure throws before anything is
        // written.
        subscribe(bleDeviceConnectivityState, subscribable)
        write(bleDeviceConnectivityState, writable, data, mtu)
    }

    /**
     * Encodes the command, splits it into fragments and writes them one at a time in order. It
     * returns one result per fragment. For example, three fragments give a list of three
     * OnCharacteristicWrite results.
     */
    override suspend fun write(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Writable.Empty,
        command: Any,
        mtu: Int,
        dispatcher: CoroutineDispatcher,
    ): List<BLEGATTCallbackResponse.OnCharacteristicWrite> {
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Write"
                detail(characteristic.internal)
                detail("mtu", mtu)
                detail("encoder", cborHelper::class.simpleName.toString())
                detail("processor", bleDeviceDataProcessor::class.simpleName.toString())
            }.build(),
            null
        )
        // Must happen before fragmentation, because the fragment count depends on the encoded byte
        // length.
        val data = cborHelper.encode(command)
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Encoded Command"
                detail("command", command.toString())
                detail("data", data.toList().toString())
            }.build(),
            null
        )
        // The processor decides the fragment layout from the characteristic, the data and the mtu.
        // Each fragment is a Writable.Data for writeSingle.
        val fragments = bleDeviceDataProcessor.fragment(characteristic, data, mtu)
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Fragmented Data"
                detail("fragments", fragments.size)
            }.build(),
            null
        )
        // The map runs sequentially because writeSingle suspends, so fragment n+1 starts only
        // after fragment n has its callback. A mismatched fragment gives a failed status entry,
        // and writing continues.
        return fragments.map {
            writeSingle(bleDeviceConnectivityState, it, dispatcher)
        }.also {
            Timber.d(
                bleLog.loggable,
                LogMessage().apply {
                    message = "Finished Writing Fragments"
                    detail(characteristic.internal)
                }.build(),
                null
            )
        }
    }

    /**
     * Writes one data payload through execute and returns its write result. The default dispatcher
     * is IO.
     */
    internal suspend fun writeSingle(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        characteristic: BLEDeviceInteractionCharacteristic.Writable.Data,
        dispatcher: CoroutineDispatcher = LocalDispatchers.IO,
    ): BLEGATTCallbackResponse.OnCharacteristicWrite {
        return try {
            bleDeviceConnectivityState.gatt.execute<BLEGATTCallbackResponse.OnCharacteristicWrite>(dispatcher) {
                writeSingleCharacteristic(it, characteristic, this@BLEDeviceManagerImpl)
            }
        } catch (e: OutOfOrderGattCallbackException) {
            Timber.w(this, "BLE writeSingle - OutOfOrderGattCallbackException")
            // A mismatched response becomes a write result with a non-zero status instead of an
            // exception. One bad fragment therefore does not abort the rest of write(); performOta
            // ends on it as on a timeout.
            BLEGATTCallbackResponse.OnCharacteristicWrite(
                characteristic.internal,
                GattStatus(1)
            )
        }
    }

    /**
     * Each collector folds fragments starting from Message.Start with its own scan state. Only
     * finished messages on info's characteristic whose ack matches info's command (errors always)
     * reach the caller, decoded as Notification.Success or Notification.Error.
     */
    override fun <T : Response> acquire(info: NotificationInfo<T>): Flow<Notification> = AcquireMapNotNull(
        AcquireAckFilter(
            AcquireCharacteristicFilter(
                AcquireFilterIsInstance(_notifications.scan<_, Message>(Message.Start, bleDeviceDataProcessor::processFragment)),
                info
            ), this, info
        ), this, info
    ).filterIsInstance<Notification>()

    /**
     * Emits the battery percent of every change on the battery characteristic; info is not used.
     */
    override fun <T : Response> acquireBatteryPercent(info: NotificationInfo<T>): Flow<Notification> =
        BatteryPercentMapFlow(AcquireBatteryPercentFilter(_notifications))


    /**
     * Returns the callback's connection-state flow directly. It is separate from
     * deviceConnectivityState, which this class also updates.
     */
    override fun acquireBLEConnectionStateChange(): Flow<BLEDeviceConnectivityState> = callback.onConnectionStateChange


    /**
     * Asks the system BluetoothManager about every GATT-connected device, not only this manager's
     * connection. The comparison is an exact, case-sensitive string match.
     */
    override fun isConnectedToBLEDevice(bleDeviceMACAddress: String): Boolean {
        return context.getBLEManager().getConnectedDevices(BluetoothProfile.GATT).any { it.address == bleDeviceMACAddress }
    }

    /**
     * Hands the update to the OTA update manager and passes this manager along.
     */
    override fun performOta(diffuserNameInOTAMode: String, otaZipFileURI: Uri) {
        bleDeviceOTAUpdateManager.performOta(this, diffuserNameInOTAMode, otaZipFileURI)
    }

    /**
     * A non-zero percent during Progress keeps the earlier fourth argument. A percent of 0, or any
     * first report, starts a new Progress with the current time there. For example, reports 0 then
     * 10 give two Progress values that both carry the time of the 0 report. The percent is stored
     * as given, so 10 becomes 10.0f, while performOta stores a fraction such as 0.2.
     */
    override fun onProgressChanged(percentageCompleted: Int) {
        if (_bleDeviceOTAUpdateState.value is OTAStatus.Progress && percentageCompleted != 0) {
            val seconds = (_bleDeviceOTAUpdateState.value as? OTAStatus.Progress)?.startTimestamp
            _bleDeviceOTAUpdateState.update {
                OTAStatus.Progress(
                    System.currentTimeMillis().milliseconds,
                    System.currentTimeMillis().milliseconds,
                    percentageCompleted.toFloat(),
                    seconds
                )
            }
        } else {
            val startTimestamp = System.currentTimeMillis()
            _bleDeviceOTAUpdateState.update {
                OTAStatus.Progress(
                    System.currentTimeMillis().milliseconds,
                    System.currentTimeMillis().milliseconds,
                    percentageCompleted.toFloat(),
                    startTimestamp
                )
            }
        }
    }

    /**
     * Reconnect is the one OTA state that closeGATT keeps.
     */
    override fun onOTACompleted() {
        Timber.i(this, "Nordic BLE OTA update completed successfully!")
        _bleDeviceOTAUpdateState.update { OTAStatus.Reconnect }
    }

    /**
     * Touches only the OTA status and the OTA job. The connectivity state and the GATT connection
     * stay as they are.
     */
    override fun cancelOTAUpdateProcess() {
        _bleDeviceOTAUpdateState.update { OTAStatus.None }
        otaBLECommandExecutionJob?.cancel()
        otaBLECommandExecutionJob = null
    }

    override fun onError(bleDeviceOTAUpdateDFUErrorType: BLEDeviceOTAUpdateDFUErrorType) {
        Timber.i(
            this,
            "Nordic BLE OTA update failed with error: ${bleDeviceOTAUpdateDFUErrorType.name}"
        )
        // closeGATT runs before Error is set. closeGATT resets the OTA status to None, so setting
        // Error afterwards is what leaves Error in place.
        closeGATT()
        _bleDeviceOTAUpdateState.update { OTAStatus.Error(bleDeviceOTAUpdateDFUErrorType) }
    }


    /**
     * Suspends through a fixed sequence: mark Updating(Started), write the mtu to otaData, write
     * OTA_START to otaControl, write the firmware in mtu-sized chunks with progress updates, mark
     * Reconnecting, then write the end marker. Any step that times out or fails sets the OTA
     * status to Timeout and returns.
     */
    override suspend fun performOta(
        bleDeviceConnectivityState: BLEDeviceConnectivityState.Connected,
        otaData: BLEDeviceInteractionCharacteristic.Writable.Empty,
        otaControl: BLEDeviceInteractionCharacteristic.Writable.Empty,
        data: ByteArray,
        mtu: Int,
        reconnectionTimeout: Duration,
        progressUpdateDelay: Duration
    ) {
        // Signal the start of the OTA process.
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "Commencing OTA"
                detail(bleDeviceConnectivityState)
            }.build(),
            null
        )
        // Keeps the gatt, services and mtu of the passed Connected state, so collectors still see
        // a connected variant during the upload.
        _deviceConnectivityState.update { BLEDeviceConnectivityState.Connected.Updating(bleDeviceConnectivityState.gatt,bleDeviceConnectivityState.services, bleDeviceConnectivityState.mtu, OTAStatus.Started) }

        // Epoch time as a Duration. It is the base for the elapsed time in every Progress value
        // below.
        val startTime = System.currentTimeMillis().milliseconds
        // Each OTA write has its own timeout of 2 × reconnectionTimeout, e.g. 5 s gives 10,000 ms.
        // On timeout, or on a write result with a non-zero status, the OTA state becomes Timeout
        // and the function returns, leaving _deviceConnectivityState as Updating.
        withTimeoutOrNull(2 * reconnectionTimeout.inWholeMilliseconds) {
            // The payload is built by otaData.withData(mtu) from the mtu value.
            val written = writeSingle(bleDeviceConnectivityState, otaData.withData(mtu))
            Timber.d(
                bleLog.loggable,
                LogMessage().apply {
                    message = "wrote MTU to OtaData"
                    detail("mtu", mtu)
                }.build(),
                null
            )
            written
        }?.takeIf { it.status.value == BluetoothGatt.GATT_SUCCESS } ?: run {
            Timber.w(this, "BLE OTA - send MTU write timed out or failed")
            _bleDeviceOTAUpdateState.update { OTAStatus.Timeout }
            return
        }

        // Send the OTA control write.
        withTimeoutOrNull(2 * reconnectionTimeout.inWholeMilliseconds) {
            writeSingle(
                bleDeviceConnectivityState,
                otaControl.withData(byteArrayOf(Constants.OTA_START))
            )
        }?.takeIf { it.status.value == BluetoothGatt.GATT_SUCCESS } ?: run {
            Timber.w(this, "BLE OTA - ota control characteristic write timed out or failed")
            _bleDeviceOTAUpdateState.update { OTAStatus.Timeout }
            return
        }

        // Split the ByteArray into chunks based on MTU size.
        val dataChunks = data.asList().chunked(mtu) { it.toByteArray() }
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "split the data"
                detail("chunks", dataChunks.size)
            }.build(),
            null
        )

        // Durations of the chunk writes, used to estimate the remaining time.
        buildList<Long> {
            // The seeded 0 counts in average(). After writes of 100 and 120 ms the average is (0 +
            // 100 + 120) / 3, about 73.3 ms, and that lowers the remaining-time estimate.
            add(0L)

            // Reset after each published progress, so it measures time since the last publication
            // and not the time per chunk.
            var startTimer = System.currentTimeMillis()

            // Write each chunk to the OtaData characteristic, measuring how long each write takes.
            dataChunks.forEachIndexed { index, chunk ->
                val duration = measureTimeMillis {
                    // The return inside this lambda leaves performOta entirely, so no end-of-data
                    // marker is written after a chunk timeout or a failed chunk write.
                    withTimeoutOrNull(2 * reconnectionTimeout.inWholeMilliseconds) {
                        writeSingle(bleDeviceConnectivityState, otaData.withData(chunk))
                    }?.takeIf { it.status.value == BluetoothGatt.GATT_SUCCESS } ?: run {
                        Timber.w(this@BLEDeviceManagerImpl, "BLE OTA - ota chunk write timed out or failed")
                        _bleDeviceOTAUpdateState.update { OTAStatus.Timeout }
                        return
                    }

                    Timber.v(
                        bleLog.loggable,
                        LogMessage().apply {
                            detail("current-chunk", index + 1)
                            detail("total-chunks", dataChunks.size)
                            detail("measured-time", System.currentTimeMillis() - startTimer)
                        }.build(),
                        null
                    )

                    // Publish progress at most once per progressUpdateDelay.
                    if (System.currentTimeMillis() - startTimer >= progressUpdateDelay.inWholeMilliseconds) {
                        // For example, with 50 chunks, index 10 and an average of 80 ms, the
                        // remaining time is 80 × (50 − 10) = 3200 ms and the fraction is 10 / 50 =
                        // 0.2. The current chunk's duration is not yet in the list.
                        val progress = OTAStatus.Progress(
                            System.currentTimeMillis().milliseconds - startTime,
                            (average() * (dataChunks.size - index)).milliseconds,
                            index.toFloat() / dataChunks.size,
                            startTime.inWholeMilliseconds
                        )
                        // Publishes the same progress on both flows, so observers of either one
                        // see matching values.
                        _deviceConnectivityState.update { BLEDeviceConnectivityState.Connected.Updating(bleDeviceConnectivityState.gatt, bleDeviceConnectivityState.services, bleDeviceConnectivityState.mtu, progress) }
                        _bleDeviceOTAUpdateState.update { progress }
                        startTimer = System.currentTimeMillis()
                    }
                }
                // The measured time also covers logging and progress publishing, not only the GATT
                // write.
                add(duration)
            }
        }

        // Signal that OTA itself has concluded and diffuser will reconnect.
        _deviceConnectivityState.update { BLEDeviceConnectivityState.Connected.Updating(bleDeviceConnectivityState.gatt,bleDeviceConnectivityState.services, bleDeviceConnectivityState.mtu, OTAStatus.Reconnecting) }


        // Write "EndOfData" to the OTAControl characteristic to end OTA.
        val endOfDataMarker = otaControl.withData(byteArrayOf(4))
        // The result of this write is not checked, so the method reaches Reconnecting even if the
        // marker write fails.
        writeSingle(
            bleDeviceConnectivityState,
            endOfDataMarker
        )
        Timber.d(
            bleLog.loggable,
            LogMessage().apply {
                message = "wrote end of OTA to OtaControl"
                detail("otastop", 4.toByte())
            }.build(),
            null
        )

        Timber.i(this, "BLE OTA update completed successfully!")

        // Reconnecting is a different status from the Reconnect set by onOTACompleted. closeGATT
        // keeps only Reconnect, so a later closeGATT turns this Reconnecting into None.
        _bleDeviceOTAUpdateState.update { OTAStatus.Reconnecting }
    }

}
