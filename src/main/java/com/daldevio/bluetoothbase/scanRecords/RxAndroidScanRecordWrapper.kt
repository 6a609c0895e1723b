package com.daldevio.bluetoothbase.scanRecords

import android.os.ParcelUuid
import android.util.SparseArray
import unnamed.RxScanRecord

/**
 * Lets RxScanRecord results pass through the same ScanRecordWrapper code as platform ScanRecord.
 */
class RxAndroidScanRecordWrapper(val scanRecord: RxScanRecord) : ScanRecordWrapper {
    override val serviceUuids: List<ParcelUuid>? = scanRecord.serviceUuids
    override val manufacturerSpecificData: SparseArray<ByteArray> = scanRecord.manufacturerSpecificData
}
