/*
 * Holds a Float in a chain of snapshot state records that starts at _next and is replaced through
 * prependStateRecord. Reads pick the record visible to the current snapshot. Writes copy the value
 * into an overwritable record under the global lock and then report the write. Conflicting
 * concurrent writes merge only when both sides hold the same value.
 */
package unnamed

abstract class SnapshotMutableFloatStateImpl(value: Float) : StateObjectImpl(), MutableFloatState,
    SnapshotMutableState<Float> {
    @JvmField
    var _next: FloatStateStateRecord

    init {
        val record = FloatStateStateRecord(value)
        // Inside a snapshot, a second record with snapshot id 1 is chained behind the first one.
        if (Snapshot.isInSnapshot) {
            val preexisting: StateRecord = FloatStateStateRecord(value)
            preexisting.snapshotId = 1
            record.next = preexisting
        }
        _next = record
    }

    override var floatValue: Float
        get() = _next.readable(this).value
        set(value) {
            val currentRecord = current(_next)
            // Writing an equal value is skipped, so no record is created and no write is reported.
            // Because NaN never equals itself, setting NaN always writes.
            if (currentRecord.value != value) {
                val record = _next
                // The snapshot is read inside the lock so the record chosen and the snapshot
                // reported belong together. notifyWrite runs after the lock is released.
                var snapshot: Snapshot = snapshotInitializer
                synchronized(lock) {
                    snapshot = Snapshot.current
                    record.overwritableRecord(this, snapshot, currentRecord).value = value
                }
                notifyWrite(snapshot, this)
            }
        }

    override val policy: SnapshotMutationPolicy<Float>
        get() = structuralEqualityPolicy()

    override val firstStateRecord: StateRecord
        get() = _next

    override fun prependStateRecord(value: StateRecord) {
        _next = value as FloatStateStateRecord
    }

    override fun mergeRecords(previous: StateRecord, current: StateRecord, applied: StateRecord): StateRecord? {
        val currentRecord = current as FloatStateStateRecord
        val appliedRecord = applied as FloatStateStateRecord
        // Returning null reports an unresolved conflict. For example, current 1.0 and applied 2.0
        // give null, while both at 2.0 return current. The previous record is never consulted.
        return if (currentRecord.value != appliedRecord.value) null else current
    }

    override fun toString(): String =
        "MutableFloatState(value=" + current(_next).value + ")@" + hashCode()

    class FloatStateStateRecord(value: Float) : StateRecord() {
        var value: Float = value

        override fun assign(value: StateRecord) {
            this.value = (value as FloatStateStateRecord).value
        }

        // The new record copies the value, so it starts equal to the record it was created from.
        override fun create(): StateRecord = FloatStateStateRecord(value)
    }
}
