/*
 * Adapts the platform ScanRecord to ScanRecordWrapper, reading its service UUIDs and manufacturer
 * data once at construction.
 */
package com.daldevio.bluetoothbase.scanRecords

import android.bluetooth.le.ScanRecord
import android.os.ParcelUuid
import android.util.SparseArray

class AndroidScanRecordWrapper(val scanRecord: ScanRecord) : ScanRecordWrapper {
    override val serviceUuids: List<ParcelUuid>? = scanRecord.serviceUuids
    override val manufacturerSpecificData: SparseArray<ByteArray> = scanRecord.manufacturerSpecificData
}
