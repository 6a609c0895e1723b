package unnamed

import java.time.LocalTime

/**
 * Referenced method to update time range with receiver binding.
 */
class UpdateTimeRef(private val receiver: ScheduleSetupViewModel) : (LocalTime, LocalTime) -> Unit {
    fun callUpdateTime(startTime: LocalTime, endTime: LocalTime) {
        receiver.updateTime(startTime, endTime)
    }

    /**
     * p1 becomes startTime and p2 endTime; swapping them reverses the range.
     */
    override fun invoke(p1: LocalTime, p2: LocalTime) = callUpdateTime(p1, p2)

}
