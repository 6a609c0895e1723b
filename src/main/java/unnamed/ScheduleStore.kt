/*
 * Schedule record storage, queried by WorkId or by name and day of week; lookup and deletion by id
 * default to ScheduleStoreSupport helpers that receive this store.
 */
package unnamed

public interface ScheduleStore {
    public fun getSchedules(): List<ScheduleRecord>
    public fun getScheduleById(id: WorkId): ScheduleRecord? =
        ScheduleStoreSupport.findEntry(this, id)
    public fun getScheduleByName(name: String, dayOfWeek: Int): ScheduleRecord?
    public fun deleteScheduleByName(name: String)
    public fun saveSchedule(schedule: ScheduleRecord)
    public fun deleteSchedule(id: WorkId) {
        ScheduleStoreSupport.removeEntry(this, id)
    }
    public fun clearScheduleEntry(name: String, dayOfWeek: Int)
}
