/*
 * Android Bluetooth helpers: a readiness check that tests the permission group needed for the SDK
 * level and then the adapter state, bit tests over a GATT characteristic's property mask,
 * factories that wrap characteristics into read, subscribe or write interaction types, and two
 * list helpers. The readiness check reaches the system through missingPermission and
 * getBLEAdapter.
 */
package com.daldevio.bleapi.base.utility

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.entities.PermissionType
import com.daldevio.bleapi.base.entities.BLEDeviceInteractionCharacteristic
import com.daldevio.bleapi.base.entities.BLEDeviceWriteType

/**
 * Adds [value] to the collection only when [block] accepts it.
 */
fun <T> MutableCollection<T>.addIf(value: T, block: (T) -> Boolean) {
    if (block(value)) {
        add(value)
    }
}

/**
 * Composes the checks to ensure BLE with proper permissions and setup.
 *
 * @return Connectivity issue, or [BLEConnectivityErrorState.NONE] when there is none.
 */
internal fun Context.checkBLEPermissions(): BLEConnectivityErrorState {
    // From Android 12 (API S) onward the Bluetooth permission group is checked; older releases
    // check the location group instead.
    val permissionType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PermissionType.BLUETOOTH
    } else {
        PermissionType.LOCATION
    }
    val permissionList = permissionType.references.filter { perm ->
        missingPermission(perm)
    }
    // Permissions are checked before the adapter, so a device with Bluetooth switched off and a
    // missing permission reports the permission error.
    if (permissionList.isNotEmpty()) {
        when (permissionType) {
            PermissionType.BLUETOOTH -> return BLEConnectivityErrorState.BLUETOOTH_ERROR
            PermissionType.LOCATION -> return BLEConnectivityErrorState.LOCATION_ERROR
            else -> {}
        }
    }
    if (getBLEAdapter().isEnabled.not()) {
        return BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
    }
    return BLEConnectivityErrorState.NONE
}

fun BluetoothGattCharacteristic.containsProperty(property: Int): Boolean {
    // The property bits are masked: properties 0x12 with property 0x10 gives 0x10, which is
    // non-zero, so the result is true; with 0x08 it gives 0 and the result is false.
    return properties and property != 0
}

val BluetoothGattCharacteristic.isIndicatable: Boolean
    get() = containsProperty(0x20)

val BluetoothGattCharacteristic.isNotifiable: Boolean
    get() = containsProperty(0x10)

val BluetoothGattCharacteristic.isReadable: Boolean
    get() = containsProperty(0x02)

val BluetoothGattCharacteristic.isWritable: Boolean
    get() = containsProperty(0x08)

val BluetoothGattCharacteristic.isWritableWithoutResponse: Boolean
    get() = containsProperty(0x04)

internal fun BluetoothGattCharacteristic.readable(): BLEDeviceInteractionCharacteristic.Readable? =
    BLEDeviceInteractionCharacteristic.Readable(this)

internal fun BluetoothGattCharacteristic.subscribable(): BLEDeviceInteractionCharacteristic.Subscribable? =
    BLEDeviceInteractionCharacteristic.Subscribable(this)

internal fun BluetoothGattCharacteristic.writable(
    writeType: BLEDeviceWriteType = BLEDeviceWriteType.WRITE_TYPE_DEFAULT
): BLEDeviceInteractionCharacteristic.Writable.Empty? =
    BLEDeviceInteractionCharacteristic.Writable.Empty(this, writeType)

/**
 * Wraps the receiver's internal characteristic in a new Readable, so the result is a separate
 * wrapper over the same GATT characteristic.
 */
internal fun BLEDeviceInteractionCharacteristic.readable(): BLEDeviceInteractionCharacteristic.Readable? =
    BLEDeviceInteractionCharacteristic.Readable(internal)

internal fun BLEDeviceInteractionCharacteristic.subscribable(): BLEDeviceInteractionCharacteristic.Subscribable? =
    BLEDeviceInteractionCharacteristic.Subscribable(internal)

internal fun BLEDeviceInteractionCharacteristic.writable(
    writeType: BLEDeviceWriteType = BLEDeviceWriteType.WRITE_TYPE_DEFAULT
): BLEDeviceInteractionCharacteristic.Writable.Empty? =
    BLEDeviceInteractionCharacteristic.Writable.Empty(internal, writeType)

/**
 * Replaces every item matching [predicate] with [item], or appends [item] when none matches.
 */
fun <T> List<T>.replaceOrPlusBy(item: T, predicate: (T) -> Boolean): List<T> {
    var replaced = false
    // map visits every element, so all matches are replaced, not just the first; e.g. [1, 2, 2]
    // with item 9 and predicate it == 2 becomes [1, 9, 9].
    val list = map {
        if (predicate(it)) {
            replaced = true
            item
        } else {
            it
        }
    }
    // With no match, item is appended to the original list, e.g. [1, 3] with item 9 and predicate
    // it == 2 becomes [1, 3, 9]; an empty list becomes [9].
    return if (replaced) list else this + item
}

fun Context.getBLEAdapter(): BluetoothAdapter = getBLEManager().adapter

fun Context.getBLEManager() =
    getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

/**
 * Reports false when the adapter is null or when reaching the Bluetooth service throws any
 * exception.
 */
internal fun isBluetoothEnabled(context: Context): Boolean =
    try {
        context.getBLEManager().adapter?.isEnabled ?: false
    } catch (exception: Exception) {
        false
    }

fun Context.missingPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED
