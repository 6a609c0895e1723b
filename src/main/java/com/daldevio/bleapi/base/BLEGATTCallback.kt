/*
 * Turns Android GATT callbacks into coroutine channels and connectivity-state updates for the rest
 * of the BLE layer. Results of one-shot commands (service discovery, reads, writes, descriptor
 * writes) go to a conflated response channel, which keeps only the latest item. MTU results go to
 * their own conflated channel. Characteristic notifications are queued in an unlimited channel and
 * exposed as a flow. Link-state, service-discovery and MTU callbacks also rewrite the shared state
 * in the provider, so Connected is reached only after services are discovered or an MTU is
 * negotiated.
 */
package com.daldevio.bleapi.base

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.i
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.BLEGATTCallbackResponse
import com.daldevio.bleapi.base.utility.BLELog
import com.daldevio.bleapi.base.utility.GattStatus
import com.daldevio.bleapi.base.utility.LogMessage
import com.daldevio.bleapi.base.utility.detail
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.Channel.Factory.UNLIMITED
import kotlinx.coroutines.flow.receiveAsFlow
import timber.log.Timber

/**
 * The provider holds the device state shared with other classes; every state change here goes
 * through its update lambda, which receives the previous state.
 */
internal class BLEGATTCallback(
    private val bleDeviceConnectivityStateProvider: BLEDeviceConnectivityStateProvider
) : BluetoothGattCallback(), Loggable {

    override val domain: Domain = Domain.BLEAPI
    override val fileName = "BLEGATTCallback"
    private val bleLog = BLELog(this)

    /**
     *  Response of the [BluetoothGatt] commands.
     */
    internal val onCallbackResponse = Channel<BLEGATTCallbackResponse>(CONFLATED)

    /**
     * Currently set MTU size
     */
    internal val onMtuChanged = Channel<BLEGATTCallbackResponse.OnMtuChanged>(CONFLATED)

    /**
     * UNLIMITED capacity means trySend never drops a notification while the channel is open, so
     * values stay in arrival order.
     */
    private val _onCharacteristicChanged =
        Channel<BLEGATTCallbackResponse.OnCharacteristicChanged>(UNLIMITED)
    /**
     * receiveAsFlow hands each element to only one collector, so several collectors split the
     * notifications between them instead of each getting all.
     */
    internal val onCharacteristicChanged =
        _onCharacteristicChanged.receiveAsFlow()

    private val _onConnectionStateChange =
        Channel<BLEDeviceConnectivityState>(UNLIMITED)
    internal val onConnectionStateChange =
        _onConnectionStateChange.receiveAsFlow()

    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // The platform's link state becomes this module's state; STATE_CONNECTED maps only to
        // Connecting.Services because service discovery has not yet finished.
        val newDeviceConnectivityState = when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                BLEDeviceConnectivityState.Connecting.Services(gatt)
            }
            BluetoothProfile.STATE_CONNECTING -> {
                BLEDeviceConnectivityState.Connecting.Device(gatt)
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // The GATT client is released as soon as the link drops, so the gatt held by the
                // Disconnected state is already closed.
                gatt.close()
                BLEDeviceConnectivityState.Disconnected(
                    gatt, BLEDeviceConnectivityState.Disconnected.Status(
                        status
                    )
                )
            }
            BluetoothProfile.STATE_DISCONNECTING -> {
                BLEDeviceConnectivityState.Disconnecting(gatt)
            }
            else -> {
                BLEDeviceConnectivityState.Unknown
            }
        }
        Timber.d(bleLog.loggable, LogMessage().apply {
            message = "onConnectionStateChange"
            detail("status", GattStatus(status).toString())
            detail(newDeviceConnectivityState)
        }.build(), null)
        // This lambda ignores the previous state and replaces it outright.
        bleDeviceConnectivityStateProvider.updateBLEDeviceConnectivityState { newDeviceConnectivityState }
    }

    @SuppressLint("MissingPermission")
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        val result = BLEGATTCallbackResponse.OnServicesDiscovered(
            gatt, GattStatus(status)
        )
        Timber.d(bleLog.loggable, LogMessage().apply {
            message = "onServicesDiscovered"
            detail(result)
        }.build(), null)
        // The response is published whatever the status, so the awaiting side must check the
        // GattStatus itself.
        onCallbackResponse.trySend(result)

        // On a failed discovery the response above is still sent, but the device state stays as it
        // was.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // An MTU from an earlier Connected state is kept; otherwise 27 is used. Example:
            // moving from Connecting.Services gives mtu 27, while rediscovering on a Connected
            // state with mtu 244 keeps 244.
            bleDeviceConnectivityStateProvider
                .updateBLEDeviceConnectivityState {
                    // Keeps the MTU of an already connected state
                    BLEDeviceConnectivityState.Connected.Default(
                        gatt,
                        gatt.services,
                        (it as? BLEDeviceConnectivityState.Connected)?.mtu ?: 27
                    )
                }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        // The reported value is the ATT MTU; subtracting 3 gives the usable payload, e.g. 247
        // becomes 244.
        val mtuChangedResult = BLEGATTCallbackResponse.OnMtuChanged(
            gatt,
            mtu - 3, // -3 for header
            GattStatus(status)
        )
        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onMtuChanged"
            detail(mtuChangedResult)
        }.build(), null)
        // Conflated, so a reader that is slow to receive sees only the newest MTU result.
        onMtuChanged.trySend(mtuChangedResult)

        if (status == BluetoothGatt.GATT_SUCCESS) {
            bleDeviceConnectivityStateProvider.updateBLEDeviceConnectivityState {
                // An MTU change that comes before service discovery yields Connected with an empty
                // service list.
                val services = (it as? BLEDeviceConnectivityState.Connected)?.services ?: emptyList()
                BLEDeviceConnectivityState.Connected.Default(gatt, services, mtu - 3) // -3 for header
            }
        } else {

            // A failed MTU exchange moves the device to Disconnected, with the failure status
            // recorded in its status field.
            bleDeviceConnectivityStateProvider.updateBLEDeviceConnectivityState {
                BLEDeviceConnectivityState.Disconnected(
                    gatt, BLEDeviceConnectivityState.Disconnected.Status(status)
                )
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
        status: Int
    ) {
        // toList copies the bytes into a List<Byte>, so later changes to the array do not alter
        // the result.
        val result = BLEGATTCallbackResponse.OnCharacteristicRead(
            characteristic,
            value.toList(),
            GattStatus(status)
        )
        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onCharacteristicRead"
            detail(result)
            detail(characteristic)
            detail("value", result.value.toString())
        }.build(), null)
        // If an earlier response is still waiting in the conflated channel, this one replaces it.
        onCallbackResponse.trySend(result)
    }

    @SuppressLint("MissingPermission")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        val result = BLEGATTCallbackResponse.OnCharacteristicChanged(
            characteristic,
            value = value.toList()
        )
        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onCharacteristicChanged"
            detail(characteristic)
            detail("value", result.value.toString())
        }.build(), null)
        _onCharacteristicChanged.trySend(result)
    }

    /**
     * Older platform releases call this overload instead of the value-carrying one above, so the
     * bytes are read from characteristic.value at callback time.
     */
    @Deprecated("")
    @SuppressLint("MissingPermission")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic
    ) {
        val result = BLEGATTCallbackResponse.OnCharacteristicChanged(
            characteristic,
            value = characteristic.value.toList()
        )
        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onCharacteristicChanged"
            detail(characteristic)
            detail("value", result.value.toString())
        }.build(), null)
        _onCharacteristicChanged.trySend(result)
    }

    /**
     * Same fallback as the deprecated notification overload: the value is taken from the
     * characteristic rather than passed in.
     */
    @Deprecated("")
    @SuppressLint("MissingPermission")
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        val result = BLEGATTCallbackResponse.OnCharacteristicRead(
            characteristic,
            characteristic.value.toList(),
            GattStatus(status)
        )

        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onCharacteristicRead"
            detail(result)
            detail(characteristic)
            detail("value", result.value.toString())
        }.build(), null)
        onCallbackResponse.trySend(result)
    }

    /**
     * gatt is nullable here and is not used; only the descriptor and status reach the response.
     */
    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        val result = BLEGATTCallbackResponse.OnDescriptorWrite(
            descriptor,
            GattStatus(status)
        )
        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onDescriptorWrite"
            detail(result)
            detail(descriptor)
        }.build(), null)
        onCallbackResponse.trySend(result)
    }

    @SuppressLint("MissingPermission")
    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        // No value is carried; the caller learns only whether the write succeeded through the
        // GattStatus.
        val result = BLEGATTCallbackResponse.OnCharacteristicWrite(
            characteristic,
            GattStatus(status)
        )
        Timber.i(bleLog.loggable, LogMessage().apply {
            message = "onCharacteristicWrite"
            detail(result)
            detail(characteristic)
        }.build(), null)
        // Shares the conflated response channel with reads and descriptor writes, so callers must
        // issue one command at a time and match the response type they expect.
        onCallbackResponse.trySend(result)
    }
}
