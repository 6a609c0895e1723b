/*
 * Exposes a BleScanRecord as a StepsViewHolder: stepList holds its service UUIDs and viewIdMap its
 * manufacturer-specific data, both read once at construction.
 */
package unnamed

import android.os.ParcelUuid
import android.util.SparseArray

class ScanRecordAdapter(private val scanRecord: BleScanRecord) : StepsViewHolder {

    override val stepList: List<ParcelUuid?>? = scanRecord.serviceUuids
    override val viewIdMap: SparseArray<ByteArray?> = scanRecord.manufacturerSpecificData
}
