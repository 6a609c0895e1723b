package com.daldevio.bluetoothbase.scanRecords

import android.os.ParcelUuid
import android.util.SparseArray
import com.polidea.rxandroidble2.scan.ScanRecord

/**
 * Lets RxAndroidBle ScanRecord results pass through the same ScanRecordWrapper code as platform ScanRecord.
 */
class RxAndroidScanRecordWrapper(val scanRecord: ScanRecord) : ScanRecordWrapper {
    override val serviceUuids: List<ParcelUuid>? = scanRecord.serviceUuids
    override val manufacturerSpecificData: SparseArray<ByteArray> = scanRecord.manufacturerSpecificData
}
