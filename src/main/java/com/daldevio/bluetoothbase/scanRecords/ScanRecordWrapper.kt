/*
 * Shared view of scan record UUIDs and manufacturer data across both scanning libraries.
 */
package com.daldevio.bluetoothbase.scanRecords

import android.os.ParcelUuid
import android.util.SparseArray

interface ScanRecordWrapper {
    val serviceUuids: List<ParcelUuid>?
    val manufacturerSpecificData: SparseArray<ByteArray>
}
